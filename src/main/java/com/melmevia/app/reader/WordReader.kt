/*
 * Shows a Word document as a scrolling column of plain-text paragraphs inside the given container.
 * Construction adds a white ScrollView holding a padded vertical layout to the container. openFile
 * parses the file with Apache POI on the calling thread, copies each paragraph's text, then posts
 * the view building to the main looper. The scale field is shared between that view building and
 * the zoom methods, which resize the TextViews kept in paragraphViews. Paging is fixed at a single
 * page, and close releases the last parsed document.
 */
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
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFParagraph

class WordReader(
    private val context: Context,
    private val container: ViewGroup
) : BaseReader {

    private var document: XWPFDocument? = null
    private var currentFile: File? = null
    private val scrollView = ScrollView(context)
    private val contentLayout = LinearLayout(context)
    private val paragraphs = mutableListOf<XWPFParagraph>()
    private val paragraphViews = mutableListOf<TextView>()
    /**
     * Zoom factor applied to the 14sp base text size; zoomIn and zoomOut move it in steps of 0.25
     * and keep it between 0.5 and 2.0.
     */
    private var scale = 1.0f
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        scrollView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        scrollView.setBackgroundColor(Color.WHITE)
        contentLayout.orientation = LinearLayout.VERTICAL
        contentLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val padding = dpToPx(16)
        contentLayout.setPadding(padding, padding, padding, padding)
        scrollView.addView(contentLayout)
        container.addView(scrollView)
    }

    /**
     * Truncates toward zero; e.g. 16dp at density 2.75 gives 44.0, so 44 pixels.
     */
    private fun dpToPx(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    override fun openFile(file: File) {
        currentFile = file
        try {
            FileInputStream(file).use { fis ->
                // A document from an earlier call is closed once the new one has been read.
                document = XWPFDocument(fis).also { document?.close() }
                paragraphs.clear()
                val paragraphData = mutableListOf<String>()
                // The texts are copied into a local list so the posted block builds views from
                // this call's paragraphs alone.
                document?.paragraphs?.forEach { paragraph ->
                    paragraphs.add(paragraph)
                    paragraphData.add(paragraph.text)
                }
                // Views must be built on the UI thread
                mainHandler.post {
                    // Old views are removed and paragraphViews is reset before rebuilding, so zoom
                    // only resizes the current file's views.
                    contentLayout.removeAllViews()
                    paragraphViews.clear()
                    for (text in paragraphData) {
                        val textView = TextView(context).apply {
                            this.text = text
                            textSize = 14f * scale
                            setTextColor(Color.BLACK)
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                topMargin = dpToPx(4)
                                bottomMargin = dpToPx(4)
                            }
                        }
                        paragraphViews.add(textView)
                        contentLayout.addView(textView)
                    }
                }
            }
        } catch (e: Exception) {
            // Only exceptions from opening or parsing the file reach here; the message is added
            // after whatever views are already shown, without clearing them.
            mainHandler.post {
                contentLayout.addView(TextView(context).apply {
                    text = "Cannot read file: ${e.message}"
                    setTextColor(Color.RED)
                })
            }
        }
    }

    override fun close() {
        document?.close()
    }

    /**
     * Does nothing because the whole document is one scrolling page, matching the page count of 1.
     */
    override fun goToPage(page: Int) {}

    override fun getCurrentPage(): Int = 1
    override fun getTotalPages(): Int = 1

    override fun zoomIn() {
        // Checked before stepping: from 1.0, four calls reach 2.0 (28sp text) and a fifth is
        // ignored.
        if (scale < 2.0f) {
            scale += 0.25f
            updateTextSize()
        }
    }

    override fun zoomOut() {
        // From 1.0, two calls reach 0.5 (7sp text), after which further calls are ignored.
        if (scale > 0.5f) {
            scale -= 0.25f
            updateTextSize()
        }
    }

    private fun updateTextSize() {
        // Only views in paragraphViews are resized, so an error message added to the layout keeps
        // its size.
        paragraphViews.forEach { it.textSize = 14f * scale }
    }
}
