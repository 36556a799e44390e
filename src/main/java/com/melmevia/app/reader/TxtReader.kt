package com.melmevia.app.reader

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import java.io.File

/**
 * TXT 阅读器 - shows the whole file as one page; edit mode makes the same text editable.
 */
class TxtReader(
    private val context: Context,
    private val container: ViewGroup
) : BaseReader, EditableReader {

    private val scrollView = ScrollView(context)
    private val editText = EditText(context)
    /** Kept so that leaving edit mode (no key listener) can be undone. */
    private val editKeyListener = editText.keyListener
    private var currentFile: File? = null
    private var savedContent = ""
    private var editMode = false
    private var scale = 1.0f
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        scrollView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        scrollView.setBackgroundColor(Color.WHITE)
        editText.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val padding = dpToPx(16)
        editText.setPadding(padding, padding, padding, padding)
        editText.gravity = Gravity.TOP or Gravity.START
        editText.setTextColor(Color.BLACK)
        editText.setBackgroundColor(Color.TRANSPARENT)
        editText.textSize = 14f * scale
        editText.keyListener = null
        scrollView.addView(editText)
        container.addView(scrollView)
    }

    private fun dpToPx(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    /**
     * Reads on the calling thread; the text is shown, and taken as the saved state, on the main
     * thread.
     */
    override fun openFile(file: File) {
        currentFile = file
        val content = file.readText()
        mainHandler.post {
            editText.setText(content)
            savedContent = content
        }
    }

    override fun getContent(): String = editText.text.toString()

    /**
     * Writes to the opened file; may run off the main thread.
     */
    fun saveContent(content: String) {
        val file = currentFile ?: throw IllegalStateException("No file is open")
        file.writeText(content)
        savedContent = content
    }

    override fun save() = saveContent(getContent())

    fun isEditMode(): Boolean = editMode

    fun enableEditMode() {
        editMode = true
        editText.keyListener = editKeyListener
        editText.requestFocus()
    }

    fun disableEditMode() {
        editMode = false
        editText.keyListener = null
    }

    fun hasUnsavedChanges(): Boolean = getContent() != savedContent

    override fun close() {}

    override fun zoomIn() {
        if (scale < 2.0f) {
            scale += 0.25f
            editText.textSize = 14f * scale
        }
    }

    override fun zoomOut() {
        if (scale > 0.5f) {
            scale -= 0.25f
            editText.textSize = 14f * scale
        }
    }

    /**
     * The whole text is one page, so paging does nothing.
     */
    override fun getCurrentPage(): Int = 1
    override fun getTotalPages(): Int = 1
    override fun goToPage(page: Int) {}
}
