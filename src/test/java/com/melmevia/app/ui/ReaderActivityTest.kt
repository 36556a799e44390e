/*
 * Robolectric tests of ReaderActivity, one reader at a time. They cover PDF pages with lazily held
 * bitmaps and the page indicator, TXT edit, save and back guard, Word paragraphs, the first Excel
 * sheet, the first PowerPoint slide, and Markdown rendering. They also cover bookmarks, saved
 * reading positions, and unreadable or missing files. Fixtures are built with PDFBox and POI in
 * filesDir and opened with the intent MainActivity sends. Results are checked through visible
 * text, the views under binding.contentContainer, and the database.
 */
package com.melmevia.app.ui

import android.content.DialogInterface
import android.text.Spanned
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import com.melmevia.app.AppTest
import com.melmevia.app.R
import com.melmevia.app.model.DocumentFile
import com.melmevia.app.model.FileType
import com.melmevia.app.reader.BaseReader
import io.noties.markwon.core.spans.HeadingSpan
import java.io.File
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.poi.xslf.usermodel.XMLSlideShow
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReaderActivityTest : AppTest() {

    /** Opens [file] the way MainActivity does, and waits until the reader shows it. */
    private fun open(file: File): ActivityController<ReaderActivity> {
        val controller = Robolectric.buildActivity(ReaderActivity::class.java, readerIntent(file)).setup()
        // View.VISIBLE is 0, so this waits until the progress bar is hidden. Waiting for
        // isFinishing as well lets the error cases return instead of timing out.
        waitUntil { controller.get().isFinishing || controller.get().binding.progressBar.visibility != 0 }
        return controller
    }

    /**
     * Matches text anywhere inside any shown TextView, so "1 / 8" is found inside a longer
     * indicator text too.
     */
    private fun ReaderActivity.shows(text: String) = texts(binding.contentContainer).any { text in it }

    private fun ReaderActivity.menuItem(id: Int) = find<Toolbar>(R.id.toolbar).menu.findItem(id)

    private fun ReaderActivity.click(id: Int) {
        shadowOf(this).clickMenuItem(id)
        // Idles the main looper once, so work posted by the menu action runs before the test
        // checks its result.
        waitUntil { true }
    }

    private fun file(name: String) = File(app.filesDir, name)

    private fun pdf(name: String, pages: Int) = file(name).apply {
        // Every page is a blank default-size page, so all pages share one height.
        PDDocument().use { doc -> repeat(pages) { doc.addPage(PDPage()) }; doc.save(this) }
    }

    private fun pptx(name: String, vararg slides: String) = file(name).apply {
        XMLSlideShow().use { show ->
            slides.forEach { show.createSlide().createTextBox().text = it }
            outputStream().use { show.write(it) }
        }
    }

    /**
     * Each PDF page is one ImageView, in page order.
     */
    private fun ReaderActivity.pages() = views(binding.contentContainer).filterIsInstance<ImageView>()

    private fun ReaderActivity.scroll() =
        views(binding.contentContainer).filterIsInstance<NestedScrollView>().single()

    /** Records [file] as MainActivity's import does, last read at [page]. */
    private fun readAt(file: File, page: Int) = db {
        // lastReadPosition holds the 1-based page that the reader should reopen at.
        recentFileDao().insertRecentFile(DocumentFile(name = file.name, path = file.path, size = file.length(),
            lastModified = 0, type = FileType.fromFileName(file.name), lastReadPosition = page))
    }

    /**
     * Reads the private currentReader field, so tests can call reader methods such as openFile or
     * getTotalPages directly.
     */
    private fun ReaderActivity.reader() = ReaderActivity::class.java.getDeclaredField("currentReader")
        .apply { isAccessible = true }.get(this) as BaseReader

    @Test
    fun pdfShowsEveryPageAndThePageIndicator() {
        val reader = open(pdf("book.pdf", 8)).get()
        waitUntil { reader.pages().size == 8 }
        assertTrue(reader.shows("1 / 8"))
        assertEquals("book.pdf", reader.supportActionBar!!.title)
        // Only the pages near the one shown hold a bitmap; the others keep their place.
        waitUntil { reader.pages().map { it.drawable != null } == List(8) { it <= 2 } }
        // Pages without a bitmap still have the first page's height, so scroll offsets are fixed
        // before rendering.
        assertTrue(reader.pages().all { it.layoutParams.height == reader.pages()[0].layoutParams.height })
        val lastPage = reader.pages().last()
        // Waits for layout, since top stays 0 until the views have been positioned.
        waitUntil { lastPage.top > 0 }
        reader.scroll().scrollTo(0, lastPage.top)
        waitUntil { reader.shows("8 / 8") }
        // With page 8 shown, List(8) { it >= 5 } expects bitmaps at indices 5 to 7 only, so
        // bitmaps far from the view have been dropped.
        waitUntil { reader.pages().map { it.drawable != null } == List(8) { it >= 5 } }
    }

    @Test
    fun aPdfOpenedAgainShowsOnlyTheNewFile() {
        val long = pdf("long.pdf", 40)
        val activity = open(long).get()
        val reader = activity.reader()
        // The second file comes while the first one's pages are still being rendered.
        reader.openFile(long)
        // The short file is opened right after the long one, while the long one may still be
        // rendering.
        reader.openFile(pdf("short.pdf", 2))
        waitUntil { activity.shows("1 / 2") && activity.pages().size == 2 && activity.pages().all { it.drawable != null } }
        // The sleep and extra idle give any leftover work from the long file time to post. The
        // page count must still be 2 afterwards.
        Thread.sleep(200)
        waitUntil { true }
        assertEquals(2, activity.pages().size)
    }

    @Test
    fun txtIsShownEditedSavedAndGuardedOnBack() {
        val txt = file("3f19c2_notes.txt").apply { writeText("first line") }
        val reader = open(txt).get()
        // The title drops the file-name part up to and including the underscore.
        assertEquals("notes.txt", reader.supportActionBar!!.title)
        // The annotation action is offered for TXT files. The Word test below expects it hidden.
        assertTrue(reader.menuItem(R.id.action_annotation).isVisible)
        val text = views(reader.binding.contentContainer).filterIsInstance<EditText>().single()
        assertEquals("first line", text.text.toString())

        reader.click(R.id.action_edit)
        // While editing, the edit item reads finish_editing. After a save it reads edit again, so
        // saving also leaves edit mode.
        assertEquals(reader.getString(R.string.finish_editing), reader.menuItem(R.id.action_edit).title)
        text.setText("saved line")
        reader.click(R.id.action_save)
        waitForToast(reader.getString(R.string.saved))
        assertEquals("saved line", txt.readText())
        assertEquals(reader.getString(R.string.edit), reader.menuItem(R.id.action_edit).title)

        reader.click(R.id.action_edit)
        text.setText("unsaved line")
        // Back with unsaved text opens a dialog instead of finishing. Its negative button closes
        // the screen without writing, so the file keeps "saved line".
        reader.onBackPressed()
        assertFalse(reader.isFinishing)
        latestDialog().press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(reader.isFinishing)
        assertEquals("saved line", txt.readText())
    }

    @Test
    fun wordShowsEachParagraph() {
        val docx = file("letter.docx").apply {
            XWPFDocument().use { doc ->
                doc.createParagraph().createRun().setText("Dear reader,")
                doc.createParagraph().createRun().setText("Second paragraph.")
                outputStream().use { doc.write(it) }
            }
        }
        val reader = open(docx).get()
        waitUntil { reader.shows("Second paragraph.") }
        assertTrue(reader.shows("Dear reader,"))
        assertFalse(reader.menuItem(R.id.action_annotation).isVisible)
    }

    @Test
    fun excelShowsTheFirstSheet() {
        val xlsx = file("sheet.xlsx").apply {
            XSSFWorkbook().use { book ->
                book.createSheet("one").createRow(0).apply {
                    createCell(0).setCellValue("Name")
                    createCell(1).setCellValue(3.0)
                }
                book.createSheet("two").createRow(0).createCell(0).setCellValue("Other sheet")
                outputStream().use { book.write(it) }
            }
        }
        val reader = open(xlsx).get()
        waitUntil { reader.shows("Name") }
        assertTrue(reader.shows("3.0"))
        assertFalse(reader.shows("Other sheet"))
        // Pages are sheets, so a workbook with two sheets reports 2 pages even though only the
        // first is shown.
        assertEquals(2, reader.reader().getTotalPages())
    }

    @Test
    fun anUnreadableWorkbookShowsItsErrorAtItsSavedPage() {
        val xlsx = file("broken.xlsx").apply { writeText("not a workbook") }
        // A saved page is stored first, so the error must still appear when the reader tries to
        // restore that page.
        readAt(xlsx, 1)
        val reader = open(xlsx).get()
        waitUntil { reader.shows("无法读取文件") }
        // Unlike a missing file, an unreadable workbook keeps the screen open.
        assertFalse(reader.isFinishing)
    }

    @Test
    fun powerPointShowsTheFirstSlide() {
        val reader = open(pptx("talk.pptx", "Opening slide", "Closing slide")).get()
        waitUntil { reader.shows("Opening slide") }
        // Only the current slide's text is shown.
        assertFalse(reader.shows("Closing slide"))
    }

    @Test
    fun markdownIsRendered() {
        val md = file("readme.md").apply { writeText("# Heading\n\nSome *text*.") }
        val reader = open(md).get()
        waitUntil { reader.shows("Heading") }
        val text = views(reader.binding.contentContainer).filterIsInstance<android.widget.TextView>().single().text
        // single() expects exactly one TextView. No "#" and at least one HeadingSpan mean the
        // Markdown was rendered rather than shown raw.
        assertFalse(text.contains("#"))
        assertTrue((text as Spanned).getSpans(0, text.length, HeadingSpan::class.java).isNotEmpty())
    }

    @Test
    fun aPageIsBookmarkedOnce() {
        val book = pdf("book.pdf", 2)
        val reader = open(book).get()
        assertTrue(reader.menuItem(R.id.action_bookmark).isVisible)
        reader.click(R.id.action_bookmark)
        waitForToast(reader.getString(R.string.bookmark_added))
        // Resetting the toasts keeps the next wait from matching the earlier "added" toast.
        ShadowToast.reset()
        reader.click(R.id.action_bookmark)
        waitForToast(reader.getString(R.string.bookmark_exists))
        val bookmarks = db { bookmarkDao().getBookmarksForFile(book.path) }
        // The page is stored once, with number 1 and the title "第 1 页".
        assertEquals(listOf(1 to "第 1 页"), bookmarks.map { it.pageNumber to it.title })
    }

    @Test
    fun theReadingPositionIsRestoredOnOpenAndStoredOnStop() {
        val talk = pptx("talk.pptx", "Opening slide", "Closing slide")
        // The saved position 2 is a 1-based slide number, so opening must show the second slide.
        readAt(talk, 2)
        val controller = open(talk)
        waitUntil { controller.get().shows("Closing slide") }

        // The stored position is reset to 0, so the 2 seen after stop can only come from the
        // reader writing its current page.
        db { recentFileDao().updateReadPosition(talk.path, 0) }
        controller.pause().stop()
        waitUntil { db { recentFileDao().getFileByPath(talk.path) }!!.lastReadPosition == 2 }
    }

    @Test
    fun aPdfReopensAtItsSavedPage() {
        val book = pdf("book.pdf", 8)
        readAt(book, 5)
        val reader = open(book).get()
        // Index 4 is page 5, since index = page - 1. The test waits until it is laid out before
        // checking the scroll offset.
        waitUntil { reader.pages().size == 8 && reader.pages()[4].top > 0 }
        waitUntil { reader.scroll().scrollY == reader.pages()[4].top }
        assertTrue(reader.shows("5 / 8"))
    }

    @Test
    fun aMissingFileShowsAnErrorAndCloses() {
        val reader = open(file("gone.pdf")).get()
        // open has already waited for isFinishing, so the toast can be checked at once.
        assertEquals(reader.getString(R.string.error_open_file), ShadowToast.getTextOfLatestToast())
        assertTrue(reader.isFinishing)
    }
}
