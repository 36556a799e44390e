/*
 * Declares reading a document's content as text and saving it.
 */
package com.melmevia.app.reader

/**
 * 支持编辑的接口
 */
interface EditableReader {
    fun getContent(): String
    fun save()
}
