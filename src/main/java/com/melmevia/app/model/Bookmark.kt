package com.melmevia.app.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 书签数据模型
 */
@Entity(tableName = "bookmarks")
data class Bookmark(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val filePath: String,
    val fileName: String,
    val pageNumber: Int,
    val title: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
