package com.melmevia.app

import android.app.Application
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.melmevia.app.model.FileType
import com.melmevia.app.ui.ReaderActivity
import com.melmevia.app.util.AppDatabase
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** What the app's tests share: the real database, waiting for the app's work, and views. */
abstract class AppTest {
    protected val app: Application get() = RuntimeEnvironment.getApplication()

    protected fun <T> db(block: suspend AppDatabase.() -> T): T =
        runBlocking { AppDatabase.getDatabase(app).block() }

    /** The database instance is static: each test starts from a new one in its own data folder. */
    @After
    fun forgetDatabase() {
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
    }

    /** Runs the main thread, while the app's background work goes on, until [condition] holds. */
    protected fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    protected fun waitForToast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    /** The intent that MainActivity sends to open [file]. */
    protected fun readerIntent(file: File): Intent = Intent(app, ReaderActivity::class.java)
        .putExtra(ReaderActivity.EXTRA_FILE_PATH, file.path)
        .putExtra(ReaderActivity.EXTRA_FILE_TYPE, FileType.fromFileName(file.name).name)

    protected fun tempDir(): File = File(app.cacheDir, "picked").apply { mkdirs() }

    protected fun <T : View> android.app.Activity.find(id: Int): T = findViewById<T>(id)!!
    protected fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    /** The view of a list item, once the list has laid it out. */
    protected fun RecyclerView.item(position: Int): View {
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    protected fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group ->
            (0 until group.childCount).flatMap { views(group.getChildAt(it)) }
        } ?: emptyList())

    protected fun texts(root: View): List<String> =
        views(root).filter { it.isShown }.mapNotNull { (it as? android.widget.TextView)?.text?.toString() }

    protected fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    protected fun Dialog.press(which: Int = DialogInterface.BUTTON_POSITIVE) {
        (this as AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
