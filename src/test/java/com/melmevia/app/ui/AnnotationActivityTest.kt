/*
 * Robolectric tests of the annotation flow. The first test checks that ReaderActivity's annotation
 * menu item starts AnnotationActivity with the file's path and name. The second checks that
 * AnnotationActivity's dialogs add, edit and delete annotations, both in the list and in the
 * database. The last test checks that FilePickerActivity finishes at once with RESULT_CANCELED.
 */
package com.melmevia.app.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.melmevia.app.AppTest
import com.melmevia.app.R
import com.melmevia.app.model.FileType
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnnotationActivityTest : AppTest() {

    /**
     * Reads the database directly, so it sees the stored annotations whatever the list currently
     * shows.
     */
    private fun contents(path: String) = db { annotationDao().getAnnotationsForFile(path) }.map { it.content }

    /** Types [text] into the open dialog and confirms it. */
    private fun answer(text: String) {
        val dialog = latestDialog()
        // single() fails unless the dialog holds exactly one EditText, so the test expects a
        // one-field dialog for both add and edit.
        views(dialog.window!!.decorView).filterIsInstance<EditText>().single().setText(text)
        dialog.press()
    }

    @Test
    fun theReaderOpensAnnotationsForItsFile() {
        val txt = File(app.filesDir, "notes.txt").apply { writeText("text") }
        val reader = Robolectric.buildActivity(ReaderActivity::class.java, readerIntent(txt)).setup().get()
        shadowOf(reader).clickMenuItem(R.id.action_annotation)
        val started = shadowOf(reader).nextStartedActivity
        assertEquals(AnnotationActivity::class.java.name, started.component!!.className)
        assertEquals(txt.path, started.getStringExtra(AnnotationActivity.EXTRA_FILE_PATH))
        assertEquals("notes.txt", started.getStringExtra(AnnotationActivity.EXTRA_FILE_NAME))
    }

    @Test
    fun annotationsAreAddedEditedAndDeleted() {
        val path = File(app.filesDir, "book.pdf").path
        val intent = Intent(app, AnnotationActivity::class.java)
            .putExtra(AnnotationActivity.EXTRA_FILE_PATH, path)
            .putExtra(AnnotationActivity.EXTRA_FILE_NAME, "book.pdf")
            .putExtra(AnnotationActivity.EXTRA_FILE_TYPE, FileType.PDF.name)
        val activity = Robolectric.buildActivity(AnnotationActivity::class.java, intent).setup().get()
        val list = activity.find<RecyclerView>(R.id.recyclerView)
        // Waiting for the empty view ensures the first, empty load has finished, so later item
        // counts reflect only the adds.
        waitUntil { activity.find<View>(R.id.emptyView).isShown }

        shadowOf(activity).clickMenuItem(R.id.action_add)
        answer("first")
        waitUntil { list.adapter?.itemCount == 1 }
        shadowOf(activity).clickMenuItem(R.id.action_add)
        answer("second")
        waitUntil { list.adapter?.itemCount == 2 }
        shadowOf(activity).clickMenuItem(R.id.action_add)
        // A blank answer must store nothing: the next assertion expects only the two earlier
        // entries.
        answer("   ")
        assertEquals(listOf("first", "second"), contents(path).sorted())
        // The test does not fix the list order, so the first row may show either entry.
        assertTrue(texts(list.item(0)).any { it in listOf("first", "second") })

        list.item(0).performClick()
        answer("edited")
        // Editing replaces the text of an existing annotation rather than adding one, so the count
        // stays at 2.
        waitUntil { "edited" in contents(path) }
        assertEquals(2, contents(path).size)

        list.item(0).find<View>(R.id.btnDelete).performClick()
        // Deleting goes through a confirmation dialog, accepted here with its positive button.
        latestDialog().press()
        waitUntil { list.adapter?.itemCount == 1 }
        assertEquals(1, contents(path).size)
    }

    @Test
    fun theFilePickerScreenFinishesCancelled() {
        val picker = Robolectric.buildActivity(FilePickerActivity::class.java).setup().get()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
    }
}
