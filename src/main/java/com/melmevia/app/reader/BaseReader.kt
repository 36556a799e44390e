package com.melmevia.app.reader

import java.io.File

/**
 * 阅读器基础接口
 */
interface BaseReader {
    /**
     * 打开文档
     */
    fun openFile(file: File)
    
    /**
     * 关闭文档
     */
    fun close()
    
    /**
     * 放大
     */
    fun zoomIn()
    
    /**
     * 缩小
     */
    fun zoomOut()
    
    /**
     * 获取当前页
     */
    fun getCurrentPage(): Int
    
    /**
     * 获取总页数
     */
    fun getTotalPages(): Int
    
    /**
     * 跳转到指定页
     */
    fun goToPage(page: Int)
}
