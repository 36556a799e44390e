package com.melmevia.app.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 标注数据模型
 * 存储PDF/Markdown等文档的页面标注数据
 */
@Entity(tableName = "annotations")
data class Annotation(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val filePath: String,
    val fileName: String,
    val pageNumber: Int = 0,
    val content: String,
    val positionX: Float = 0f,
    val positionY: Float = 0f,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
