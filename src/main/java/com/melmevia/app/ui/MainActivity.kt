/*
 * Shows the user's imported documents in a searchable three-column grid and manages adding,
 * opening and deleting them. Files come in through a single-file picker or a folder-tree picker.
 * Either way the bytes are copied into app-private storage and a record is inserted into the Room
 * database. The in-memory list recentFiles is reloaded from the database on resume and after every
 * import or delete, and it is the source that search filters and the adapter display. Deletion
 * first moves the private copy aside, then removes annotations, bookmarks and the record in one
 * transaction, and purges the copy only once that transaction has succeeded.
 */
package com.melmevia.app.ui

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.room.withTransaction
import com.melmevia.app.R
import com.melmevia.app.adapter.RecentFileAdapter
import com.melmevia.app.databinding.ActivityMainBinding
import com.melmevia.app.model.DocumentFile
import com.melmevia.app.model.FileType
import com.melmevia.app.util.AppDatabase
import com.melmevia.app.util.ManagedFileStore
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var fileAdapter: RecentFileAdapter
    /**
     * Full, unfiltered list of records from the last database load; search results are built from
     * it without changing it, so clearing the query restores every item.
     */
    private val recentFiles = mutableListOf<DocumentFile>()

    /**
     * The menu IDs only need to differ from each other so the popup click handler can tell its two
     * items apart; the preference key stores the last folder tree the user picked.
     */
    companion object {
        private const val MENU_ADD_FILE = 1
        private const val MENU_ADD_FOLDER = 2
        private const val PREFS_NAME = "melmevia_prefs"
        private const val KEY_DEFAULT_FOLDER_URI = "default_folder_uri"
    }

    /**
     * Both launchers are registered as property initializers so registration happens before the
     * activity is started, as the Activity Result API requires; a cancelled picker delivers null
     * and does nothing.
     */
    private val filePickerLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            uri?.let { importFile(it) }
        }

    private val folderPickerLauncher: ActivityResultLauncher<Uri?> =
        registerForActivityResult(
            ActivityResultContracts.OpenDocumentTree()
        ) { uri ->
            uri?.let { onFolderSelected(it) }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If inflation or setup throws, the activity falls back to a platform one-line layout that
        // shows the exception message instead of crashing.
        try {
            binding = ActivityMainBinding.inflate(layoutInflater)
            setContentView(binding.root)
            setupViews()
            loadRecentFiles()
        } catch (e: Exception) {
            e.printStackTrace()
            setContentView(android.R.layout.simple_list_item_1)
            findViewById<TextView>(android.R.id.text1)?.text = "Error: ${e.message}"
        }
    }

    private fun setupViews() {
        binding.btnAdd.setOnClickListener {
            showAddMenu()
        }

        // The adapter owns selection state and reports back through these callbacks; a long press
        // starts multi-select, and each change in selection updates the count label.
        fileAdapter = RecentFileAdapter(
            onItemClick = { file ->
                openFile(file)
            },
            onStartMultiSelect = {
                enterMultiSelectMode()
            },
            onDeleteClick = { file ->
                deleteFile(file)
            },
            onSelectCountChanged = { count ->
                updateMultiSelectBar(count)
            }
        )

        binding.recyclerView.apply {
            layoutManager = GridLayoutManager(this@MainActivity, 3)
            adapter = fileAdapter
        }

        binding.btnSelectAll.setOnClickListener {
            fileAdapter.selectAll()
        }
        binding.btnDeleteSelected.setOnClickListener {
            deleteSelectedFiles()
        }
        binding.btnCancelSelect.setOnClickListener {
            exitMultiSelectMode()
        }

        // Filtering runs on every keystroke, so submitting the query needs no extra work and just
        // reports the event as handled.
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean = true
            override fun onQueryTextChange(newText: String?): Boolean {
                filterFiles(newText.orEmpty())
                return true
            }
        })
    }

    private fun enterMultiSelectMode() {
        fileAdapter.enterMultiSelectMode()
        binding.multiSelectBar.visibility = View.VISIBLE
        binding.tvSelectCount.text = "已选 0 项"
    }

    private fun exitMultiSelectMode() {
        fileAdapter.exitMultiSelectMode()
        binding.multiSelectBar.visibility = View.GONE
    }

    private fun updateMultiSelectBar(count: Int) {
        binding.tvSelectCount.text = "已选 $count 项"
    }

    /**
     * Records are deleted one after another on the IO dispatcher, and each failure is counted
     * rather than stopping the batch. For example, if 5 are selected and 1 fails, the toast
     * reports 4 deleted and 1 failed.
     */
    private fun deleteSelectedFiles() {
        val selected = fileAdapter.getSelectedFiles()
        if (selected.isEmpty()) {
            Toast.makeText(this, "请先选择文件", Toast.LENGTH_SHORT).show()
            return
        }

        AlertDialog.Builder(this)
            .setTitle("批量删除")
            .setMessage("确定删除选中的 ${selected.size} 项吗？\n\n将清理文阅保存的应用内副本；手机原位置的源文件不会被删除。")
            .setPositiveButton("删除") { _, _ ->
                lifecycleScope.launch {
                    val results = withContext(Dispatchers.IO) {
                        selected.map { deleteImportedRecord(it) }
                    }
                    // Multi-select is left and the list is reloaded even when some deletions
                    // failed, so the grid matches whatever is now in the database.
                    exitMultiSelectMode()
                    loadRecentFiles()
                    val successCount = results.count { it.success }
                    val failedCount = results.size - successCount
                    val message = if (failedCount == 0) "已删除 $successCount 项"
                    else "已删除 $successCount 项，$failedCount 项失败"
                    Toast.makeText(this@MainActivity, message, Toast.LENGTH_LONG).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * A database error inside the coroutine yields an empty list, which makes the empty view
     * appear. The outer catch only covers failures in starting the coroutine itself.
     */
    private fun loadRecentFiles() {
        try {
            lifecycleScope.launch {
                val db = AppDatabase.getDatabase(this@MainActivity)
                val files = withContext(Dispatchers.IO) {
                    try {
                        db.recentFileDao().getAllRecentFiles()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        emptyList()
                    }
                }
                recentFiles.clear()
                recentFiles.addAll(files)
                updateUI()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            updateUI()
        }
    }

    /**
     * An empty list hides the grid without submitting anything to the adapter. Otherwise a copy is
     * submitted, so later changes to recentFiles cannot alter the list the adapter is diffing.
     */
    private fun updateUI() {
        if (recentFiles.isEmpty()) {
            binding.emptyView.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
        } else {
            binding.emptyView.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
            fileAdapter.submitList(recentFiles.toList())
        }
    }

    /**
     * Matching is a case-insensitive substring test on the display name, so "PDF" matches
     * "report.pdf". An empty query shows every record again.
     */
    private fun filterFiles(query: String) {
        if (query.isEmpty()) {
            fileAdapter.submitList(recentFiles.toList())
        } else {
            val filtered = recentFiles.filter {
                it.name.contains(query, ignoreCase = true)
            }
            fileAdapter.submitList(filtered)
        }
    }

    /**
     * These MIME types limit the picker to Word, PDF, plain text, Excel and PowerPoint documents;
     * importFile still checks the type from the file name afterward.
     */
    private fun openFilePicker() {
        val supportedMimeTypes = arrayOf(
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/pdf",
            "text/plain",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        )
        filePickerLauncher.launch(supportedMimeTypes)
    }

    private fun showAddMenu() {
        val popup = PopupMenu(this, binding.btnAdd)
        popup.menu.add(0, MENU_ADD_FILE, 0, R.string.select_file)
        popup.menu.add(0, MENU_ADD_FOLDER, 1, R.string.select_folder)
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                MENU_ADD_FILE -> openFilePicker()
                MENU_ADD_FOLDER -> {
                    // The last chosen tree, or null, is passed as the picker's starting location.
                    val savedUri = getSavedFolderUri()
                    folderPickerLauncher.launch(savedUri)
                }
            }
            true
        }
        popup.show()
    }

    /**
     * Taking persistable read permission keeps the tree URI readable after the app restarts, which
     * the saved default folder relies on.
     */
    private fun onFolderSelected(uri: Uri) {
        val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        contentResolver.takePersistableUriPermission(uri, flags)
        saveFolderUri(uri)
        scanFolder(uri)
    }

    /**
     * The whole tree is walked and copied on the IO dispatcher first. Then each copy is inserted
     * only if no record already has its path, and the toast reports how many were new. A URI that
     * cannot be opened as a tree counts as zero.
     */
    private fun scanFolder(folderUri: Uri) {
        lifecycleScope.launch {
            Toast.makeText(this@MainActivity, "正在扫描文件夹…", Toast.LENGTH_SHORT).show()
            val db = AppDatabase.getDatabase(this@MainActivity)
            val importedCount = withContext(Dispatchers.IO) {
                val docTree = androidx.documentfile.provider.DocumentFile.fromTreeUri(
                    this@MainActivity, folderUri
                ) ?: return@withContext 0

                val found = mutableListOf<DocumentFile>()
                scanDocumentFiles(docTree, found)

                var count = 0
                for (doc in found) {
                    val existing = db.recentFileDao().getFileByPath(doc.path)
                    if (existing == null) {
                        db.recentFileDao().insertRecentFile(doc)
                        count++
                    }
                }
                count
            }
            loadRecentFiles()
            val msg = if (importedCount > 0) "已加载 $importedCount 个新文件"
                      else "没有发现新文件"
            Toast.makeText(this@MainActivity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Recurses depth-first into subfolders. Entries with no name or an UNKNOWN type are skipped,
     * and a copy that throws is logged and left out of the result so the rest of the scan
     * continues.
     */
    private fun scanDocumentFiles(
        dir: androidx.documentfile.provider.DocumentFile,
        result: MutableList<DocumentFile>
    ) {
        for (child in dir.listFiles()) {
            if (child.isDirectory) {
                scanDocumentFiles(child, result)
            } else {
                val name = child.name ?: continue
                val type = FileType.fromFileName(name)
                if (type != FileType.UNKNOWN) {
                    // 复制到应用内部存储
                    val cleanName = sanitizeFileName(name)
                    val destDir = File(filesDir, "folder_import")
                    destDir.mkdirs()
                    // The prefix is the last six hex digits of the source URI's hash, so the same
                    // source file maps to the same destination path on every rescan, which is what
                    // lets the path lookup in scanFolder spot duplicates. For example, hash
                    // 0x1A2B3C4D gives "2b3c4d"; takeLast also drops the minus sign of long
                    // negative hashes. Different sources with the same name get different
                    // prefixes.
                    val suffix = child.uri.toString().hashCode().toString(16).takeLast(6)
                    val destFile = File(destDir, "${suffix}_$cleanName")

                    try {
                        copyUriAtomically(child.uri, destFile)
                        result.add(
                            DocumentFile(
                                name = cleanName,
                                path = destFile.absolutePath,
                                size = destFile.length(),
                                lastModified = child.lastModified(),
                                type = type,
                                importedAt = System.currentTimeMillis()
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun saveFolderUri(uri: Uri) {
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_DEFAULT_FOLDER_URI, uri.toString())
            .apply()
    }

    private fun getSavedFolderUri(): Uri? {
        val uriString = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_DEFAULT_FOLDER_URI, null)
        return uriString?.let { Uri.parse(it) }
    }

    /**
     * The progress dialog cannot be cancelled, so every exit path below, whether unsupported type,
     * duplicate, success or exception, dismisses it explicitly.
     */
    private fun importFile(uri: Uri) {
        val progressDialog = ProgressDialog(this).apply {
            setMessage("正在导入，请稍候…")
            setCancelable(false)
            show()
        }

        lifecycleScope.launch {
            try {
                // A provider that gives no display name falls back to "document" before the type
                // check.
                val displayName = getFileNameFromUri(uri) ?: "document"
                val fileType = FileType.fromFileName(displayName)
                if (fileType == FileType.UNKNOWN) {
                    progressDialog.dismiss()
                    Toast.makeText(
                        this@MainActivity,
                        R.string.error_unsupported_format,
                        Toast.LENGTH_SHORT
                    ).show()
                    return@launch
                }

                val cleanName = sanitizeFileName(displayName)
                val db = AppDatabase.getDatabase(this@MainActivity)
                // Duplicates are detected by the cleaned name, not by content or path, so two
                // different sources sharing a name cannot both be imported this way.
                val existing = withContext(Dispatchers.IO) {
                    db.recentFileDao().getFileByName(cleanName)
                }
                if (existing != null) {
                    progressDialog.dismiss()
                    Toast.makeText(
                        this@MainActivity,
                        "「$cleanName」已存在，无需重复导入",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@launch
                }

                // Single-file imports go directly under filesDir, keyed by the cleaned name,
                // unlike folder imports, which go into a subdirectory with a hash prefix.
                val destFile = File(filesDir, cleanName)
                withContext(Dispatchers.IO) {
                    copyUriAtomically(uri, destFile)
                }

                val document = DocumentFile(
                    name = cleanName,
                    path = destFile.absolutePath,
                    size = destFile.length(),
                    lastModified = System.currentTimeMillis(),
                    type = fileType,
                    importedAt = System.currentTimeMillis()
                )

                withContext(Dispatchers.IO) {
                    db.recentFileDao().insertRecentFile(document)
                }
                loadRecentFiles()
                progressDialog.dismiss()
                Toast.makeText(this@MainActivity, "导入成功", Toast.LENGTH_SHORT).show()

            } catch (e: Exception) {
                progressDialog.dismiss()
                Toast.makeText(
                    this@MainActivity,
                    "导入失败: ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Returns null when the query gives no cursor, no rows, or no DISPLAY_NAME column.
     */
    private fun getFileNameFromUri(uri: Uri): String? {
        val cursor = contentResolver.query(uri, null, null, null, null)
        return cursor?.use {
            val nameIndex = if (it.moveToFirst()) {
                it.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
            } else {
                -1
            }
            if (nameIndex >= 0) it.getString(nameIndex) else null
        }
    }

    private fun sanitizeFileName(rawName: String): String {
        // Keeping only the last path segment drops any directory parts. Reserved characters and
        // control characters then become "_", the result is capped at 160 bytes of UTF-8 (whole
        // characters, so the temporary ".<name>.<uuid>.part" copy stays within the file system's
        // 255-byte name limit), and a blank result falls back to "document". Example: "a/b:c?.pdf"
        // gives "b_c_.pdf".
        val name = File(rawName).name
        return name.replace(Regex("[\\\\/:*?\"<>|\\u0000-\\u001F]"), "_")
            .let { cleaned ->
                var end = cleaned.length
                // Whole code points are removed from the end, so surrogate pairs are never split.
                // For example, a 200-character Chinese name takes 600 bytes and is cut to 53
                // characters (159 bytes), because 54 would need 162.
                while (cleaned.substring(0, end).toByteArray().size > 160) end = cleaned.offsetByCodePoints(end, -1)
                cleaned.substring(0, end)
            }
            .ifBlank { "document" }
    }

    /**
     * The data is written to a hidden temporary file beside the destination and synced to disk
     * before the rename, so the destination path never holds a partly written copy.
     */
    private fun copyUriAtomically(uri: Uri, destination: File) {
        destination.parentFile?.mkdirs()
        val temporary = File(
            destination.parentFile,
            ".${destination.name}.${UUID.randomUUID()}.part"
        )
        try {
            contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(temporary).use { output ->
                    input.copyTo(output)
                    output.fd.sync()
                }
            } ?: throw IllegalStateException("无法读取所选文件")

            // An atomic rename is tried first. If the file system rejects ATOMIC_MOVE, a plain
            // replacing move is used.
            try {
                Files.move(
                    temporary.toPath(),
                    destination.toPath(),
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING
                )
            } catch (_: Exception) {
                Files.move(
                    temporary.toPath(),
                    destination.toPath(),
                    StandardCopyOption.REPLACE_EXISTING
                )
            }
        } finally {
            // Runs on success as well, when the temporary file is already gone, and on any
            // failure, so no ".part" files pile up.
            if (temporary.exists()) temporary.delete()
        }
    }

    /**
     * The reader receives the path of the private copy and the enum name of the type, not the
     * original URI.
     */
    private fun openFile(file: DocumentFile) {
        val intent = Intent(this, ReaderActivity::class.java).apply {
            putExtra(ReaderActivity.EXTRA_FILE_PATH, file.path)
            putExtra(ReaderActivity.EXTRA_FILE_TYPE, file.type.name)
        }
        startActivity(intent)
    }

    private fun showFileOptions(file: DocumentFile) {
        AlertDialog.Builder(this)
            .setTitle(file.name)
            .setItems(arrayOf("打开", "删除记录")) { _, which ->
                when (which) {
                    0 -> openFile(file)
                    1 -> deleteFile(file)
                }
            }
            .show()
    }

    private fun deleteFile(file: DocumentFile) {
        AlertDialog.Builder(this)
            .setTitle("删除文件")
            .setMessage("确定要删除 \"${file.name}\" 吗？\n\n将清理文阅保存的应用内副本；手机原位置的源文件不会被删除。")
            .setPositiveButton("删除") { _, _ ->
                lifecycleScope.launch {
                    val result = withContext(Dispatchers.IO) {
                        deleteImportedRecord(file)
                    }
                    loadRecentFiles()
                    val message = if (result.success) "已删除"
                    else "删除失败，文件和记录均已保留"
                    Toast.makeText(this@MainActivity, message, Toast.LENGTH_LONG).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private data class DeleteResult(val success: Boolean)

    /**
     * Only files that exist and are recognized by ManagedFileStore as managed regular files under
     * filesDir are moved aside; any other path has only its database rows removed. If quarantine
     * returns null, the method fails before touching the database.
     */
    private suspend fun deleteImportedRecord(file: DocumentFile): DeleteResult {
        val db = AppDatabase.getDatabase(this)
        val localFile = File(file.path)
        val isManaged = localFile.exists() &&
            ManagedFileStore.isManagedRegularFile(filesDir, localFile)

        val quarantined = if (isManaged) {
            ManagedFileStore.quarantine(filesDir, localFile)
                ?: return DeleteResult(false)
        } else null

        try {
            // Annotations, bookmarks and the record are keyed by the same path and removed in one
            // transaction, so either all three are gone or none are.
            db.withTransaction {
                db.annotationDao().deleteAnnotationsForFile(file.path)
                db.bookmarkDao().deleteBookmarksForFile(file.path)
                db.recentFileDao().deleteRecentFile(file)
            }
        } catch (_: Exception) {
            quarantined?.restore()
            return DeleteResult(false)
        }

        /**
         * The copy is purged only after the transaction has committed; if purging throws, the file
         * is restored and failure is reported.
         */
        return try {
            quarantined?.purge()
            DeleteResult(true)
        } catch (_: Exception) {
            quarantined?.restore()
            DeleteResult(false)
        }
    }

    /**
     * Reloading here picks up changes made while another screen, such as the reader, was in front.
     */
    override fun onResume() {
        super.onResume()
        loadRecentFiles()
    }

    /**
     * Back first leaves multi-select mode, and only a second press leaves the activity.
     */
    override fun onBackPressed() {
        if (fileAdapter.multiSelectMode) {
            exitMultiSelectMode()
        } else {
            super.onBackPressed()
        }
    }
}
