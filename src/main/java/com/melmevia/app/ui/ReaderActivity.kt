/*
 * Opens one local file in a viewer picked by the type named in the launching intent, returns to
 * the last page read, and offers bookmarks, annotation and plain-text editing. onCreate reads the
 * path and type, builds the toolbar, then setupReader creates the reader, opens the file on the IO
 * dispatcher, looks up the saved page in the database and jumps to it before showing the content.
 * The options menu is rebuilt from whatever reader exists and, for text, its edit mode. Back and
 * Up both pass through the unsaved-changes check. onStop writes the current page back once restore
 * has finished, and onDestroy closes the reader.
 */
package com.melmevia.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.melmevia.app.R
import com.melmevia.app.databinding.ActivityReaderBinding
import com.melmevia.app.model.Bookmark
import com.melmevia.app.model.FileType
import com.melmevia.app.reader.BaseReader
import com.melmevia.app.reader.BookmarkableReader
import com.melmevia.app.reader.ExcelReader
import com.melmevia.app.reader.MarkdownReader
import com.melmevia.app.reader.PdfReader
import com.melmevia.app.reader.PptReader
import com.melmevia.app.reader.TxtReader
import com.melmevia.app.reader.WordReader
import com.melmevia.app.util.AppDatabase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReaderActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent keys read in onCreate. The type extra must be the exact name of a FileType
         * constant, because it goes straight to FileType.valueOf, which throws on any other
         * string.
         */
        const val EXTRA_FILE_PATH = "extra_file_path"
        const val EXTRA_FILE_TYPE = "extra_file_type"
    }

    lateinit var binding: ActivityReaderBinding
    /**
     * Stays null when the type is UNKNOWN or the constructor failed. The menu, bookmark, save and
     * stop code all treat null as "no reader".
     */
    private var currentReader: BaseReader? = null
    private lateinit var fileType: FileType
    /**
     * Left unset when the path extra is missing. positionRestored then stays false, so onStop
     * never reads it.
     */
    lateinit var filePath: String
    // Set once the saved page has been restored; before that the reader's page is not the user's.
    private var positionRestored = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReaderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The return leaves onCreate right after finish(), so no toolbar, reader or back callback
        // is set up.
        filePath = intent.getStringExtra(EXTRA_FILE_PATH) ?: run {
            Toast.makeText(this, R.string.error_open_file, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // A missing type becomes UNKNOWN, which setupReader later reports as an unsupported format
        // rather than an open error.
        fileType = FileType.valueOf(
            intent.getStringExtra(EXTRA_FILE_TYPE) ?: FileType.UNKNOWN.name
        )

        setupToolbar()
        setupReader()

        // The system back press gets the same save prompt as the toolbar Up button.
        onBackPressedDispatcher.addCallback(this) {
            navigateBackSafely()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            val fileName = File(filePath).name
            // Hide a short prefix (1-6 chars) before the first '_' in the displayed name
            val displayName = if (fileName.substringBefore('_').length in 1..6) {
                // With no '_' in the name, substringBefore returns the whole name. For "a.txt"
                // (length 5) the condition holds, but substringAfter also returns the whole name,
                // so it shows unchanged. "ab_report.txt" shows as "report.txt".
                fileName.substringAfter('_')
            } else fileName
            title = displayName
        }
    }

    private fun setupReader() {
        // The spinner covers the container until the file is open and the saved page is applied,
        // so the first page never flashes into view.
        binding.progressBar.visibility = View.VISIBLE
        binding.contentContainer.visibility = View.GONE

        val file = File(filePath)

        if (!file.exists()) {
            Toast.makeText(this, R.string.error_open_file, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // A reader constructor that throws counts as a failure to open the file. A null result,
        // which only UNKNOWN gives, counts as an unsupported format.
        currentReader = try {
            when (fileType) {
                FileType.PDF      -> PdfReader(this, binding.contentContainer)
                FileType.TXT      -> TxtReader(this, binding.contentContainer)
                FileType.WORD     -> WordReader(this, binding.contentContainer)
                FileType.EXCEL    -> ExcelReader(this, binding.contentContainer)
                FileType.PPT      -> PptReader(this, binding.contentContainer)
                FileType.MARKDOWN -> MarkdownReader(this, binding.contentContainer)
                FileType.UNKNOWN  -> null
            }
        } catch (e: Exception) {
            Toast.makeText(this, R.string.error_open_file, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val reader = currentReader ?: run {
            Toast.makeText(this, R.string.error_unsupported_format, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        lifecycleScope.launch {
            try {
                // Only openFile and the database read run on IO. goToPage and the view changes
                // below run back on lifecycleScope's main thread.
                withContext(Dispatchers.IO) { reader.openFile(file) }
                val savedPos = withContext(Dispatchers.IO) {
                    AppDatabase.getDatabase(this@ReaderActivity)
                        .recentFileDao().getFileByPath(filePath)?.lastReadPosition ?: 0
                }
                if (savedPos > 0) reader.goToPage(savedPos)
                // From here onStop may persist the page. Before it, the reader's page is not the
                // user's and would overwrite the saved one.
                positionRestored = true

                binding.progressBar.visibility = View.GONE
                binding.contentContainer.visibility = View.VISIBLE
                // The menu was first built with a null reader or before opening, so it is rebuilt
                // to show the reader-specific items.
                invalidateOptionsMenu()

            } catch (e: Exception) {
                // An open failure and a database failure both end the activity the same way.
                Toast.makeText(this@ReaderActivity, R.string.error_open_file, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_reader, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val reader = currentReader
        // Depends only on the file type, so this item can show even while the reader is null.
        menu.findItem(R.id.action_annotation)?.isVisible = fileType.isAnnotationSupported
        menu.findItem(R.id.action_bookmark)?.isVisible = reader is BookmarkableReader
        menu.findItem(R.id.action_edit)?.apply {
            isVisible = reader is TxtReader
            // One item serves both directions. Its title follows the current edit mode and changes
            // only when invalidateOptionsMenu runs again.
            title = if ((reader as? TxtReader)?.isEditMode() == true)
                getString(R.string.finish_editing) else getString(R.string.edit)
        }
        menu.findItem(R.id.action_save)?.isVisible = reader is TxtReader
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> { navigateBackSafely(); return true }
            R.id.action_annotation -> { showAnnotationDialog(); return true }
            R.id.action_bookmark -> { addBookmark(); return true }
            R.id.action_edit -> { toggleTxtEditMode(); return true }
            R.id.action_save -> { saveFile(); return true }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showAnnotationDialog() {
        // Passes path, name and type on to the annotation screen. This activity stays on the back
        // stack below it.
        startActivity(Intent(this, AnnotationActivity::class.java).apply {
            putExtra(AnnotationActivity.EXTRA_FILE_PATH, filePath)
            putExtra(AnnotationActivity.EXTRA_FILE_NAME, File(filePath).name)
            putExtra(AnnotationActivity.EXTRA_FILE_TYPE, fileType.name)
        })
    }

    private fun addBookmark() {
        val reader = currentReader as? BookmarkableReader ?: return
        // Pages below 1 become 1. For example, 0 is stored and shown as page 1.
        val page = currentReader?.getCurrentPage()?.coerceAtLeast(1) ?: 1
        lifecycleScope.launch {
            val added = withContext(Dispatchers.IO) {
                val dao = AppDatabase.getDatabase(this@ReaderActivity).bookmarkDao()
                // Duplicates are judged by page number within this file only, so a second bookmark
                // on the same page shows the "exists" message instead.
                val existing = dao.getBookmarksForFile(filePath)
                if (existing.none { it.pageNumber == page }) {
                    dao.insertBookmark(
                        Bookmark(
                            filePath = filePath,
                            fileName = File(filePath).name,
                            pageNumber = page,
                            title = getString(R.string.bookmark_page_title, page)
                        )
                    )
                    true
                } else false
            }
            if (added) {
                // The bookmark is added to the view only after the database insert succeeded, on
                // the main thread.
                reader.addBookmark(page, getString(R.string.bookmark_page_title, page))
                Toast.makeText(this@ReaderActivity, R.string.bookmark_added, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@ReaderActivity, R.string.bookmark_exists, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun toggleTxtEditMode() {
        val reader = currentReader as? TxtReader ?: return
        if (reader.isEditMode()) reader.disableEditMode() else reader.enableEditMode()
        // Rebuilds the menu so the edit item's title matches the new mode.
        invalidateOptionsMenu()
    }

    private fun saveFile() {
        val reader = currentReader as? TxtReader ?: return
        // The text is read from the reader on the main thread. Only the write to disk is moved to
        // IO.
        val content = reader.getContent()
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) { reader.saveContent(content) }
                // Edit mode is left only after a successful save. On failure the editor and its
                // text stay as they are.
                reader.disableEditMode()
                invalidateOptionsMenu()
                Toast.makeText(this@ReaderActivity, R.string.saved, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this@ReaderActivity, R.string.error_save_file, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun navigateBackSafely() {
        val reader = currentReader as? TxtReader
        // Only a text reader can hold unsaved edits. Every other reader, or none, finishes at
        // once.
        if (reader != null && reader.hasUnsavedChanges()) {
            AlertDialog.Builder(this)
                .setTitle(R.string.unsaved_changes_title)
                .setMessage(R.string.unsaved_changes_message)
                .setPositiveButton(R.string.save_and_exit) { _, _ ->
                    val content = reader.getContent()
                    lifecycleScope.launch {
                        try {
                            withContext(Dispatchers.IO) { reader.saveContent(content) }
                            // The screen closes only after the save returns. If it throws, the
                            // user stays in the editor with an error message.
                            finish()
                        } catch (e: Exception) {
                            Toast.makeText(this@ReaderActivity, R.string.error_save_file, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                .setNegativeButton(R.string.exit_without_saving) { _, _ -> finish() }
                .setNeutralButton(R.string.cancel, null)
                .show()
        } else {
            finish()
        }
    }

    override fun onStop() {
        // Pages below 1 are stored as 1. The write runs on lifecycleScope, which is only cancelled
        // at destroy, so it usually outlives the stop. Leaving before the saved page is restored
        // keeps the saved page.
        val page = currentReader?.getCurrentPage()?.coerceAtLeast(1) ?: 1
        // Skipped when restore never finished, for example after an open error or an early exit,
        // so the stored page stays unchanged.
        if (positionRestored) lifecycleScope.launch(Dispatchers.IO) {
            AppDatabase.getDatabase(this@ReaderActivity)
                .recentFileDao().updateReadPosition(filePath, page)
        }
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases whatever the reader holds. It is null when no reader was created.
        currentReader?.close()
    }
}
