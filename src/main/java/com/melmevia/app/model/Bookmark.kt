package com.melmevia.app.model

/**
 * 书签数据模型
 */
data class Bookmark(
    val id: Long = 0,
    val filePath: String,
    val fileName: String,
    val pageNumber: Int,
    val title: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
