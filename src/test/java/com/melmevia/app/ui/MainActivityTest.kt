/*
 * Robolectric tests of MainActivity's home screen. They cover importing picked files and folder
 * trees through DocumentPicker and LocalDocumentsProvider, searching, opening the reader, and
 * deleting single and multiple files. Each test seeds files with picked or rows with record,
 * launches the activity from the package's launch intent, and checks both the grid and the
 * recent-file rows in the database.
 */
package com.melmevia.app.ui

import android.app.Activity
import android.provider.DocumentsContract
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melmevia.app.AppTest
import com.melmevia.app.R
import com.melmevia.app.model.Annotation
import com.melmevia.app.model.Bookmark
import com.melmevia.app.model.DocumentFile
import com.melmevia.app.model.FileType
import com.melmevia.host.DocumentPicker
import com.melmevia.host.LocalDocumentsProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    /**
     * Runs before every test, before any activity is launched or any pick is made.
     */
    @Before
    fun installStorage() = LocalDocumentsProvider.install()

    private fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // waitUntil with a condition that always holds idles the main looper once, so work posted
        // during setup runs before the test continues.
        waitUntil { true }
        return activity
    }

    private val Activity.grid get() = find<RecyclerView>(R.id.recyclerView)

    private fun Activity.item(position: Int): View = grid.item(position)

    private fun rows() = db { recentFileDao().getAllRecentFiles() }

    /**
     * Writes a file holding its own name and inserts its row. The returned copy carries the id the
     * DAO handed back, and inFilesDir = false puts the file in the temp folder instead.
     */
    private fun record(name: String, inFilesDir: Boolean = true): DocumentFile {
        val file = File(if (inFilesDir) app.filesDir else tempDir(), name).apply { writeText(name) }
        val doc = DocumentFile(name = name, path = file.path, size = file.length(),
            lastModified = 0, type = FileType.fromFileName(name))
        return doc.copy(id = db { recentFileDao().insertRecentFile(doc) })
    }

    /**
     * Parent folders are created so that nested paths like folder/sub work. The "content of" text
     * lets a test recognise the imported copy by its content.
     */
    private fun picked(name: String, dir: File = tempDir()) =
        File(dir, name).apply { parentFile!!.mkdirs(); writeText("content of $name") }

    @Test
    fun startsWithTheEmptyView() {
        val activity = launch()
        // The layout shows both until the first load from the database has come back.
        waitUntil { activity.grid.visibility == View.GONE }
        assertEquals(View.VISIBLE, activity.find<View>(R.id.emptyView).visibility)
        assertTrue(activity.find<View>(R.id.btnAdd).isShown)
    }

    @Test
    fun importsPickedFilesAndRefusesUnknownTypesAndSecondCopies() {
        val activity = launch()
        // The first import is confirmed by its toast. The second is confirmed by the grid reaching
        // two items.
        DocumentPicker.pickFile(activity, picked("book.pdf"))
        waitForToast("导入成功")
        DocumentPicker.pickFile(activity, picked("notes.txt"))
        waitUntil { activity.grid.adapter?.itemCount == 2 }
        assertEquals(listOf("book.pdf", "notes.txt"), rows().map { it.name }.sorted())
        // The import copies the picked file into filesDir under the same name.
        assertEquals("content of notes.txt", File(app.filesDir, "notes.txt").readText())
        assertTrue(texts(activity.item(0)).any { it == "PDF" || it == "TXT" })

        // An unknown extension is refused with the unsupported-format message.
        DocumentPicker.pickFile(activity, picked("data.xyz"))
        waitForToast(app.getString(R.string.error_unsupported_format))
        // A file with the same name from another folder counts as a second copy, so it is refused
        // and the row count stays at 2.
        DocumentPicker.pickFile(activity, picked("notes.txt", File(tempDir(), "other")))
        waitForToast("「notes.txt」已存在，无需重复导入")
        assertEquals(2, rows().size)
    }

    @Test
    fun importsEachSupportedFileOfAFolderTreeOnce() {
        // The tree has a.pdf at the top and b.md and c.bin in sub. The expected "2 new files"
        // toast means the sub-folder is searched and c.bin is skipped.
        val folder = File(tempDir(), "folder")
        picked("a.pdf", folder)
        picked("b.md", File(folder, "sub"))
        picked("c.bin", File(folder, "sub"))
        val activity = launch()
        DocumentPicker.pickFolder(activity, folder)
        waitForToast("已加载 2 个新文件")
        val treeUri = LocalDocumentsProvider.treeUri(folder)
        // Importing a folder keeps a persisted read permission on its tree URI.
        assertTrue(app.contentResolver.persistedUriPermissions.any { it.uri == treeUri && it.isReadPermission })
        assertEquals(listOf("a.pdf", "b.md"), rows().map { it.name }.sorted())
        // Files from any depth of the tree are copied flat into filesDir/folder_import.
        assertTrue(rows().all { File(it.path).parentFile == File(app.filesDir, "folder_import") })

        // Picking the same folder again starts the picker at the saved tree URI, and the second
        // import adds nothing.
        val again = DocumentPicker.pickFolder(activity, folder)
        assertEquals(treeUri, again.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI))
        waitForToast("没有发现新文件")
        assertEquals(2, rows().size)
    }

    @Test
    fun searchFiltersByNameAndAnEmptyQueryRestoresAll() {
        listOf("Report.pdf", "notes.txt", "old-report.docx").forEach { record(it) }
        val activity = launch()
        val search = activity.find<androidx.appcompat.widget.SearchView>(R.id.searchView)
        // "REPORT" matches Report.pdf and old-report.docx but not notes.txt, so matching ignores
        // case and finds the query anywhere in the name: 2 items.
        search.setQuery("REPORT", false)
        waitUntil { activity.grid.adapter?.itemCount == 2 }
        search.setQuery("", false)
        waitUntil { activity.grid.adapter?.itemCount == 3 }
    }

    @Test
    fun tappingAnItemOpensTheReader() {
        val doc = record("book.pdf")
        val activity = launch()
        activity.item(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ReaderActivity::class.java.name, started.component!!.className)
        assertEquals(doc.path, started.getStringExtra(ReaderActivity.EXTRA_FILE_PATH))
        // The type extra is the enum's name, here "PDF".
        assertEquals("PDF", started.getStringExtra(ReaderActivity.EXTRA_FILE_TYPE))
    }

    @Test
    fun deletingAFileRemovesItsCopyRecordBookmarksAndAnnotations() {
        val doc = record("book.pdf")
        val kept = record("kept.txt")
        db {
            bookmarkDao().insertBookmark(Bookmark(filePath = doc.path, fileName = doc.name, pageNumber = 1))
            annotationDao().insertAnnotation(Annotation(filePath = doc.path, fileName = doc.name, content = "note"))
        }
        val activity = launch()
        // The test does not fix the order of the two rows, so it finds which one shows book.pdf.
        val position = (0..1).first { texts(activity.item(it)).contains("book.pdf") }
        activity.item(position).find<View>(R.id.btnDelete).performClick()
        latestDialog().press()
        waitForToast("已删除")
        assertEquals(listOf(kept.path), rows().map { it.path })
        assertFalse(File(doc.path).exists())
        // list()!! fails if .trash is missing, so the folder must exist after a delete and must be
        // empty.
        assertEquals(emptyList<String>(), File(app.filesDir, ".trash").list()!!.toList())
        assertTrue(db { bookmarkDao().getBookmarksForFile(doc.path) }.isEmpty())
        assertTrue(db { annotationDao().getAnnotationsForFile(doc.path) }.isEmpty())
    }

    @Test
    fun multiSelectTogglesSelectsAllDeletesAndLeavesOnBack() {
        record("a.pdf")
        record("b.txt")
        val activity = launch()
        val bar = activity.find<View>(R.id.multiSelectBar)
        val count = activity.find<android.widget.TextView>(R.id.tvSelectCount)
        // A long press turns multi-select on. Back then leaves the mode instead of closing the
        // screen.
        activity.item(0).performLongClick()
        assertEquals(View.VISIBLE, bar.visibility)
        activity.onBackPressed()
        assertEquals(View.GONE, bar.visibility)
        assertFalse(activity.isFinishing)

        // A second long press re-enters the mode, and each tap toggles item 0 and updates the
        // count text.
        activity.item(0).performLongClick()
        activity.item(0).performClick()
        assertEquals("已选 1 项", count.text.toString())
        activity.item(0).performClick()
        assertEquals("已选 0 项", count.text.toString())
        // Taps made in multi-select mode must not open the reader.
        assertTrue(shadowOf(activity).nextStartedActivity == null)
        activity.find<View>(R.id.btnSelectAll).performClick()
        assertEquals("已选 2 项", count.text.toString())
        activity.find<View>(R.id.btnDeleteSelected).performClick()
        latestDialog().press()
        // Confirming the bulk delete removes both rows and turns multi-select off, which hides the
        // bar.
        waitForToast("已删除 2 项")
        assertTrue(rows().isEmpty())
        assertEquals(View.GONE, bar.visibility)
    }
}
