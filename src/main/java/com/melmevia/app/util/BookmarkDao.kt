/*
 * Room access to bookmarks keyed by file path, returned in page order; an insert with an existing
 * primary key replaces that row, and deleteBookmarksForFile removes every bookmark of one path.
 */
package com.melmevia.app.util

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.melmevia.app.model.Bookmark

@Dao
interface BookmarkDao {

    @Query("SELECT * FROM bookmarks WHERE filePath = :filePath ORDER BY pageNumber")
    suspend fun getBookmarksForFile(filePath: String): List<Bookmark>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBookmark(bookmark: Bookmark): Long

    @Delete
    suspend fun deleteBookmark(bookmark: Bookmark)

    @Query("DELETE FROM bookmarks WHERE filePath = :filePath")
    suspend fun deleteBookmarksForFile(filePath: String)
}
