/*
 * Formatting helpers for file lists: sizes in binary units, timestamps as local date-time text,
 * and names split at their last dot.
 */
package com.melmevia.app.util

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileUtils {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    /**
     * Each unit is 1024 of the one below, with up to two decimals kept; e.g. 1536 bytes gives 1536
     * / 1024 = 1.5, shown as "1.5 KB".
     */
    fun formatFileSize(size: Long): String {
        return when {
            size < 1024 -> "$size B"
            size < 1024 * 1024 -> "${decimalFormat.format(size / 1024.0)} KB"
            size < 1024 * 1024 * 1024 -> "${decimalFormat.format(size / (1024.0 * 1024))} MB"
            else -> "${decimalFormat.format(size / (1024.0 * 1024 * 1024))} GB"
        }
    }

    fun formatDate(timestamp: Long): String {
        return dateFormat.format(Date(timestamp))
    }

    fun getExtension(fileName: String): String {
        val lastDot = fileName.lastIndexOf('.')
        // Requiring lastDot > 0 means a name starting with its only dot, such as ".hidden", has no
        // extension; the result keeps the dot, e.g. "a.tar.gz" gives ".gz".
        return if (lastDot > 0) fileName.substring(lastDot) else ""
    }

    fun getNameWithoutExtension(fileName: String): String {
        val lastDot = fileName.lastIndexOf('.')
        return if (lastDot > 0) fileName.substring(0, lastDot) else fileName
    }

    private val decimalFormat = DecimalFormat("#.##")
}
