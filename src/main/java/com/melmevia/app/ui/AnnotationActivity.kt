/*
 * Shows, adds, edits and deletes the annotations stored for one file, whose path comes from the
 * launching intent, through the annotation DAO of AppDatabase. onCreate reads the intent extras,
 * sets up the toolbar and the list, then loads the annotations. The adapter's two callbacks send
 * row actions to the edit and delete dialogs, and the menu's add item opens the add dialog. Each
 * write runs on Dispatchers.IO inside lifecycleScope and then calls loadAnnotations, which refills
 * the shared annotations list from the database, so the screen shows the stored rows rather than
 * local edits.
 */
package com.melmevia.app.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.melmevia.app.R
import com.melmevia.app.adapter.AnnotationAdapter
import com.melmevia.app.databinding.ActivityAnnotationBinding
import com.melmevia.app.model.Annotation
import com.melmevia.app.model.FileType
import com.melmevia.app.util.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 批注管理界面
 *
 * 支持：
 * - 添加批注
 * - 编辑批注
 * - 删除批注
 * - 显示批注列表
 */
class AnnotationActivity : AppCompatActivity() {

    /**
     * Intent extra keys a caller sets when starting this screen; only the path is required,
     * because onCreate finishes the activity without it.
     */
    companion object {
        const val EXTRA_FILE_PATH = "extra_file_path"
        const val EXTRA_FILE_NAME = "extra_file_name"
        const val EXTRA_FILE_TYPE = "extra_file_type"
    }

    private lateinit var binding: ActivityAnnotationBinding
    private lateinit var annotationAdapter: AnnotationAdapter

    /**
     * Assigned in onCreate before setupRecyclerView and loadAnnotations run, so every later
     * callback can read them.
     */
    private lateinit var filePath: String
    private lateinit var fileName: String
    private lateinit var fileType: FileType

    /**
     * In-memory copy of the last database load, cleared and refilled only by loadAnnotations.
     */
    private val annotations = mutableListOf<Annotation>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAnnotationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 获取文件信息
        filePath = intent.getStringExtra(EXTRA_FILE_PATH) ?: run {
            // The return leaves onCreate itself, because run is inline, so none of the setup or
            // loading runs when the path is missing.
            finish()
            return
        }
        // A missing name becomes an empty string, which is then stored as fileName in annotations
        // added here.
        fileName = intent.getStringExtra(EXTRA_FILE_NAME) ?: ""
        // An absent type extra falls back to the name of FileType.UNKNOWN.
        fileType = FileType.valueOf(intent.getStringExtra(EXTRA_FILE_TYPE) ?: FileType.UNKNOWN.name)

        // setupRecyclerView must run before loadAnnotations, because the loading coroutine submits
        // its result to annotationAdapter.
        setupToolbar()
        setupRecyclerView()
        loadAnnotations()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.annotations)
        }
    }

    private fun setupRecyclerView() {
        // The first lambda handles edit and the second handles delete; they are passed by
        // position, so their order matters.
        annotationAdapter = AnnotationAdapter(
            { annotation ->
                editAnnotation(annotation)
            },
            { annotation ->
                deleteAnnotation(annotation)
            }
        )

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@AnnotationActivity)
            adapter = annotationAdapter
        }
    }

    /**
     * 加载文件的所有批注
     */
    private fun loadAnnotations() {
        binding.progressBar.isVisible = true
        // The lifecycle scope cancels this coroutine when the activity is destroyed; the query
        // runs on IO and the view updates resume afterwards.
        lifecycleScope.launch {
            val db = AppDatabase.getDatabase(this@AnnotationActivity)
            val loaded = withContext(Dispatchers.IO) {
                db.annotationDao().getAnnotationsForFile(filePath)
            }
            annotations.clear()
            annotations.addAll(loaded)
            // toList passes a separate list, so the next clear and addAll do not change what the
            // adapter already holds.
            annotationAdapter.submitList(annotations.toList())

            binding.progressBar.isVisible = false
            // The empty view and the list are toggled opposite each other, so exactly one of them
            // is shown after a load.
            binding.emptyView.isVisible = annotations.isEmpty()
            binding.recyclerView.isVisible = annotations.isNotEmpty()
        }
    }

    /**
     * 添加批注对话框
     */
    private fun showAddAnnotationDialog() {
        val editText = EditText(this).apply {
            hint = getString(R.string.annotation_hint)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // dpToPx turns these margins into pixels, so 16 dp at density 2.0 becomes 32 px.
                setMargins(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8))
            }
        }

        AlertDialog.Builder(this)
            .setTitle(R.string.add_annotation)
            .setView(editText)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val content = editText.text.toString().trim()
                // Blank or whitespace-only input trims to empty and is dropped without saving or
                // any message.
                if (content.isNotEmpty()) {
                    addAnnotation(content)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * 保存新批注到数据库
     */
    private fun addAnnotation(content: String) {
        // Annotations added from this screen always get pageNumber 0.
        val annotation = Annotation(
            filePath = filePath,
            fileName = fileName,
            pageNumber = 0,
            content = content
        )

        // The insert finishes on IO before the reload, so the refreshed list includes the new row.
        lifecycleScope.launch {
            val db = AppDatabase.getDatabase(this@AnnotationActivity)
            withContext(Dispatchers.IO) {
                db.annotationDao().insertAnnotation(annotation)
            }
            loadAnnotations()
            Toast.makeText(this@AnnotationActivity, "批注已添加", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 编辑批注
     */
    private fun editAnnotation(annotation: Annotation) {
        val editText = EditText(this).apply {
            setText(annotation.content)
            hint = getString(R.string.annotation_hint)
        }

        AlertDialog.Builder(this)
            .setTitle(R.string.edit_annotation)
            .setView(editText)
            .setPositiveButton(R.string.save) { _, _ ->
                val newContent = editText.text.toString().trim()
                if (newContent.isNotEmpty()) {
                    // copy keeps every field except content and updatedAt, and updatedAt is
                    // stamped with the current time.
                    updateAnnotation(annotation.copy(content = newContent, updatedAt = System.currentTimeMillis()))
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun updateAnnotation(annotation: Annotation) {
        lifecycleScope.launch {
            val db = AppDatabase.getDatabase(this@AnnotationActivity)
            withContext(Dispatchers.IO) {
                db.annotationDao().updateAnnotation(annotation)
            }
            loadAnnotations()
            Toast.makeText(this@AnnotationActivity, "批注已更新", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 删除批注
     */
    private fun deleteAnnotation(annotation: Annotation) {
        // The delete runs only after the user confirms it in this dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.delete_annotation)
            .setMessage("确定要删除此批注吗？")
            .setPositiveButton(R.string.confirm) { _, _ ->
                lifecycleScope.launch {
                    val db = AppDatabase.getDatabase(this@AnnotationActivity)
                    withContext(Dispatchers.IO) {
                        db.annotationDao().deleteAnnotation(annotation)
                    }
                    loadAnnotations()
                    Toast.makeText(this@AnnotationActivity, "批注已删除", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Truncates toward zero, so 8 dp at density 1.5 gives 12 px and 3 dp at 1.5 gives 4 px, not 5.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    // ==================== Menu ====================

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_annotation, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow closes this screen.
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_add -> {
                showAddAnnotationDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
