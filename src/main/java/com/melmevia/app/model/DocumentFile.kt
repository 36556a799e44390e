package com.melmevia.app.model

/**
 * 文档文件数据模型
 * 存储已导入的文档信息
 */
data class DocumentFile(
    val id: Long = 0,
    val name: String,
    val path: String,
    val size: Long,
    val lastModified: Long,
    val type: FileType,
    val importedAt: Long = System.currentTimeMillis(),
    val lastReadPosition: Int = 0
)
