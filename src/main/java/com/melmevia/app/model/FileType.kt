/*
 * Maps a file name to a document type by its lowercase suffix, and records which types allow
 * annotations and which allow editing.
 */
package com.melmevia.app.model

/**
 * 文件类型枚举
 */
enum class FileType(val extension: String, val displayName: String) {
    WORD(".docx", "Word"),
    PDF(".pdf", "PDF"),
    TXT(".txt", "TXT"),
    EXCEL(".xlsx", "Excel"),
    PPT(".pptx", "PPT"),
    MARKDOWN(".md", "Markdown"),
    UNKNOWN("", "未知");

    companion object {
        /**
         * Matching ignores case, so "a.PDF" gives PDF, and any name with no listed suffix gives
         * UNKNOWN.
         */
        fun fromFileName(name: String): FileType {
            val lower = name.lowercase()
            return when {
                lower.endsWith(".docx") -> WORD
                lower.endsWith(".pdf") -> PDF
                lower.endsWith(".txt") -> TXT
                lower.endsWith(".xlsx") -> EXCEL
                lower.endsWith(".pptx") -> PPT
                // Both ".md" and ".markdown" give MARKDOWN, though its extension field holds only
                // ".md".
                lower.endsWith(".md") || lower.endsWith(".markdown") -> MARKDOWN
                else -> UNKNOWN
            }
        }
    }

    val isAnnotationSupported: Boolean
        get() = this == PDF || this == TXT || this == MARKDOWN

    val isEditable: Boolean
        get() = this == TXT
}
