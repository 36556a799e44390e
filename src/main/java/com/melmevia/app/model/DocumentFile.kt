package com.melmevia.app.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 文档文件数据模型
 * 存储已导入的文档信息
 */
@Entity(tableName = "documents")
data class DocumentFile(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val path: String,
    val size: Long,
    val lastModified: Long,
    val type: FileType,
    val importedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "readPosition") val lastReadPosition: Int = 0,
    val lastOpenTime: Long = System.currentTimeMillis()
)
