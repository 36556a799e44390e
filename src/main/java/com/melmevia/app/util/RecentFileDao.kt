/*
 * Room access to the documents table of opened files, listed newest first by lastOpenTime and
 * looked up by path or exact name. searchFiles matches any name containing the query, where SQLite
 * LIKE ignores ASCII case and treats % or _ in the query as wildcards.
 */
package com.melmevia.app.util

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.melmevia.app.model.DocumentFile

@Dao
interface RecentFileDao {

    @Query("SELECT * FROM documents ORDER BY lastOpenTime DESC")
    suspend fun getAllRecentFiles(): List<DocumentFile>

    @Query("SELECT * FROM documents WHERE path = :path LIMIT 1")
    suspend fun getFileByPath(path: String): DocumentFile?

    @Query("SELECT * FROM documents WHERE name LIKE '%' || :query || '%' ORDER BY lastOpenTime DESC")
    suspend fun searchFiles(query: String): List<DocumentFile>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecentFile(file: DocumentFile): Long

    @Update
    suspend fun updateRecentFile(file: DocumentFile)

    /**
     * When no row has this path, nothing changes and no row is inserted.
     */
    @Query("UPDATE documents SET readPosition = :position WHERE path = :path")
    suspend fun updateReadPosition(path: String, position: Int)

    @Delete
    suspend fun deleteRecentFile(file: DocumentFile)

    @Query("SELECT * FROM documents WHERE name = :name LIMIT 1")
    suspend fun getFileByName(name: String): DocumentFile?
}
