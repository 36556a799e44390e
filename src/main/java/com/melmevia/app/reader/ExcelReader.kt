/*
 * Shows the sheets of an .xlsx workbook as a scrollable grid of text cells, with one sheet per
 * page. openFile reads the workbook on the calling thread and posts rendering of the first sheet
 * to the main looper. displaySheet rebuilds the whole table from the workbook whenever a sheet is
 * chosen or the scale changes. Pages are 1-based, while sheet indices are 0-based.
 */
package com.melmevia.app.reader

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import java.io.File
import java.io.FileInputStream
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.DateUtil
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * Excel 阅读器 - 基于 Apache POI
 */
class ExcelReader(
    private val context: Context,
    private val container: ViewGroup
) : BaseReader {

    /**
     * Putting a vertical scroll inside a horizontal one lets wide and long sheets scroll both
     * ways; init wires this chain into container.
     */
    private val horizontalScroll = HorizontalScrollView(context)
    private val verticalScroll = ScrollView(context)
    private val tableLayout = TableLayout(context)

    /**
     * Stays null until a read succeeds, and a failed read leaves any earlier workbook in place.
     */
    private var workbook: XSSFWorkbook? = null
    private var currentFile: File? = null
    private var currentSheetIndex = 0

    /**
     * openFile hands every view update, whether the first sheet or an error, to the main thread
     * through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        horizontalScroll.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        verticalScroll.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        verticalScroll.setBackgroundColor(Color.WHITE)

        tableLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tableLayout.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8))
        tableLayout.setStretchAllColumns(true)

        verticalScroll.addView(tableLayout)
        horizontalScroll.addView(verticalScroll)
        container.addView(horizontalScroll)
    }

    /**
     * Truncates toward zero, so 8 dp at density 1.33 gives 10.64 and becomes 10 px.
     */
    private fun dpToPx(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    override fun openFile(file: File) {
        currentFile = file
        try {
            FileInputStream(file).use { fis ->
                // A workbook from an earlier call is closed once the new one has been read.
                workbook = XSSFWorkbook(fis).also { workbook?.close() }
                mainHandler.post {
                    displaySheet(0)
                }
            }
        } catch (e: Exception) {
            mainHandler.post {
                showError("无法读取文件: ${e.message}")
            }
        }
    }

    /**
     * Text scale multiplier, kept within 0.5 to 2.0 by zoomIn and zoomOut in steps of 0.25.
     */
    private var scale = 1.0f

    private fun displaySheet(sheetIndex: Int) {
        // Without a workbook (not opened, or unreadable) there is no sheet to show.
        val wb = workbook ?: return
        // An index past the last sheet leaves both the table and currentSheetIndex unchanged.
        if (sheetIndex >= wb.numberOfSheets) return

        currentSheetIndex = sheetIndex
        // Each call rebuilds from scratch, so every zoom step or page change re-creates all cell
        // views.
        tableLayout.removeAllViews()

        val sheet = wb.getSheetAt(sheetIndex)

        for (rowIndex in sheet.firstRowNum..sheet.lastRowNum) {
            // A row that getRow returns as null adds no TableRow.
            val row = sheet.getRow(rowIndex) ?: continue

            val tableRow = TableRow(context).apply {
                layoutParams = TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT
                )
            }

            // lastCellNum is one past the last cell, and -1 for a row without cells
            for (cellIndex in row.firstCellNum until row.lastCellNum) {
                // A null cell adds no view to its row.
                val cell = row.getCell(cellIndex) ?: continue

                val cellValue = getCellValue(cell)
                val textView = TextView(context).apply {
                    text = cellValue
                    // At scale 1.0 cells use 12sp, and the scale bounds give a range of 6sp to
                    // 24sp.
                    textSize = 12f * scale
                    setTextColor(Color.BLACK)
                    setPadding(dpToPx(8), dpToPx(6), dpToPx(8), dpToPx(6))
                    gravity = Gravity.CENTER
                    setBackgroundResource(android.R.drawable.edit_text)
                    layoutParams = TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(1, 1, 1, 1)
                    }
                }

                tableRow.addView(textView)
            }

            tableLayout.addView(tableRow)
        }
    }

    /**
     * Numbers print through Double.toString, so 3 shows as "3.0", and dates use Date.toString.
     * Formula, blank and error cells fall to else and show as empty text.
     */
    private fun getCellValue(cell: Cell): String {
        return when (cell.cellType) {
            CellType.STRING -> cell.stringCellValue
            CellType.NUMERIC -> {
                if (DateUtil.isCellDateFormatted(cell)) {
                    cell.dateCellValue.toString()
                } else {
                    cell.numericCellValue.toString()
                }
            }
            CellType.BOOLEAN -> cell.booleanCellValue.toString()
            else -> ""
        }
    }

    /**
     * Replaces the table's content with one red message; openFile uses it when reading fails.
     */
    private fun showError(message: String) {
        tableLayout.removeAllViews()
        val tv = TextView(context).apply {
            text = message
            setTextColor(Color.RED)
            textSize = 14f
            setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16))
        }
        tableLayout.addView(tv)
    }

    override fun close() {
        workbook?.close()
    }

    /**
     * Re-rendering touches views directly, so zoom calls must run on the UI thread.
     */
    override fun zoomIn() {
        // Starting from 1.0, four calls reach 2.0 (24sp text), and a fifth is ignored.
        if (scale < 2.0f) {
            scale += 0.25f
            displaySheet(currentSheetIndex)
        }
    }

    override fun zoomOut() {
        // Starting from 1.0, two calls reach the 0.5 floor (6sp text).
        if (scale > 0.5f) {
            scale -= 0.25f
            displaySheet(currentSheetIndex)
        }
    }

    override fun getCurrentPage(): Int = currentSheetIndex + 1

    /**
     * Reports 1 before any workbook is loaded, which matches the range used by goToPage.
     */
    override fun getTotalPages(): Int = workbook?.numberOfSheets ?: 1

    override fun goToPage(page: Int) {
        // With no workbook, page 1 passes this check, but displaySheet then returns at its null
        // guard.
        if (page in 1..(workbook?.numberOfSheets ?: 1)) {
            displaySheet(page - 1)
        }
    }
}
