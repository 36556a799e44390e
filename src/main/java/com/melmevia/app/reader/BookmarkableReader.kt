/*
 * Declares bookmark operations keyed by page number with a title.
 */
package com.melmevia.app.reader

/**
 * 支持书签的接口
 */
interface BookmarkableReader {
    fun addBookmark(page: Int, title: String)
    fun removeBookmark(page: Int)
    fun getBookmarks(): List<Pair<Int, String>>
}
