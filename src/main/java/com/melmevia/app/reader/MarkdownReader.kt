/*
 * Renders a Markdown file as styled text in a scrolling TextView and treats it as a single page.
 * openFile reads the whole file on the calling thread. It then posts either the Markwon rendering
 * or an error message to the view's queue. Zooming changes the text size in 2sp steps.
 */
package com.melmevia.app.reader

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import io.noties.markwon.Markwon
import java.io.File
import java.io.FileReader

/**
 * Markdown 阅读器 - 基于 Markwon
 */
class MarkdownReader(
    private val context: Context,
    private val container: ViewGroup
) : BaseReader {

    private val scrollView = ScrollView(context)
    private val textView = TextView(context)
    private val markwon = Markwon.create(context)

    init {
        scrollView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        scrollView.setBackgroundColor(Color.WHITE)

        textView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16))
        textView.textSize = 16f
        textView.setTextColor(Color.BLACK)
        textView.setBackgroundColor(Color.TRANSPARENT)

        scrollView.addView(textView)
        container.addView(scrollView)
    }

    private fun dpToPx(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    override fun openFile(file: File) {
        try {
            // The whole file is held in memory as one string, and FileReader decodes it with the
            // platform default charset.
            val content = FileReader(file).use { it.readText() }
            textView.post {
                markwon.setMarkdown(textView, content)
            }
        } catch (e: Exception) {
            textView.post {
                textView.text = "无法读取文件: ${e.message}"
            }
        }
    }

    override fun zoomIn() {
        // The textSize getter returns pixels while the setter takes sp, so dividing by
        // scaledDensity converts: 48px at scaledDensity 3 is 16sp, which is then set to 18sp.
        val size = textView.textSize / context.resources.displayMetrics.scaledDensity
        // From the starting 16sp, steps stop at 48sp, and zoomOut stops at 8sp.
        if (size < 48f) {
            textView.textSize = size + 2f
        }
    }

    override fun zoomOut() {
        val size = textView.textSize / context.resources.displayMetrics.scaledDensity
        if (size > 8f) {
            textView.textSize = size - 2f
        }
    }

    /**
     * Nothing is held open, because openFile reads the text fully; the views stay in container.
     */
    override fun close() {}

    override fun getCurrentPage(): Int = 1
    override fun getTotalPages(): Int = 1
    override fun goToPage(page: Int) {}
}
