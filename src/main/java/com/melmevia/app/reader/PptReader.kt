package com.melmevia.app.reader

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.io.File
import java.io.FileInputStream
import org.apache.poi.xslf.usermodel.XMLSlideShow
import org.apache.poi.xslf.usermodel.XSLFTextShape

/**
 * PowerPoint 阅读器 - 基于 Apache POI. Slides are pages, and the current slide's text is shown.
 */
class PptReader(
    private val context: Context,
    private val container: ViewGroup
) : BaseReader {

    private val scrollView = ScrollView(context)
    private val contentLayout = LinearLayout(context)

    private var slideShow: XMLSlideShow? = null
    private var currentSlideIndex = 0
    private var scale = 1.0f

    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        scrollView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        scrollView.setBackgroundColor(Color.WHITE)
        contentLayout.orientation = LinearLayout.VERTICAL
        val padding = dpToPx(16)
        contentLayout.setPadding(padding, padding, padding, padding)
        scrollView.addView(contentLayout)
        container.addView(scrollView)
    }

    private fun dpToPx(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    override fun openFile(file: File) {
        try {
            FileInputStream(file).use { fis ->
                // A slide show from an earlier call is closed once the new one has been read.
                slideShow = XMLSlideShow(fis).also { slideShow?.close() }
                // Parsing runs on the caller's thread; the views are built on the main thread.
                mainHandler.post { displaySlide(0) }
            }
        } catch (e: Exception) {
            mainHandler.post {
                contentLayout.removeAllViews()
                contentLayout.addView(TextView(context).apply {
                    text = "无法读取文件: ${e.message}"
                    setTextColor(Color.RED)
                })
            }
        }
    }

    private fun displaySlide(index: Int) {
        val slides = slideShow?.slides ?: return
        if (index !in slides.indices) return
        currentSlideIndex = index
        // Every call rebuilds the slide's views, which is how a zoom change takes effect.
        contentLayout.removeAllViews()
        contentLayout.addView(TextView(context).apply {
            text = "${index + 1} / ${slides.size}"
            textSize = 12f * scale
            setTextColor(Color.GRAY)
        })
        for (shape in slides[index].shapes) {
            val text = (shape as? XSLFTextShape)?.text?.takeIf { it.isNotBlank() } ?: continue
            contentLayout.addView(TextView(context).apply {
                this.text = text
                textSize = 16f * scale
                setTextColor(Color.BLACK)
                setPadding(0, dpToPx(8), 0, dpToPx(8))
            })
        }
    }

    override fun close() {
        slideShow?.close()
    }

    override fun zoomIn() {
        if (scale < 2.0f) {
            scale += 0.25f
            displaySlide(currentSlideIndex)
        }
    }

    override fun zoomOut() {
        if (scale > 0.5f) {
            scale -= 0.25f
            displaySlide(currentSlideIndex)
        }
    }

    override fun getCurrentPage(): Int = currentSlideIndex + 1

    /**
     * Slides act as pages; with no slide show there is still one page.
     */
    override fun getTotalPages(): Int = slideShow?.slides?.size ?: 1

    override fun goToPage(page: Int) = displaySlide(page - 1)
}
