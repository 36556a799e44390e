/*
 * Room access to annotations keyed by file path, read back ordered by page number and then
 * creation time; every call is a suspend function and must run from a coroutine.
 */
package com.melmevia.app.util

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.melmevia.app.model.Annotation

@Dao
interface AnnotationDao {

    @Query("SELECT * FROM annotations WHERE filePath = :filePath ORDER BY pageNumber, createdAt")
    suspend fun getAnnotationsForFile(filePath: String): List<Annotation>

    /**
     * An annotation whose primary key already exists overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAnnotation(annotation: Annotation): Long

    @Update
    suspend fun updateAnnotation(annotation: Annotation)

    @Delete
    suspend fun deleteAnnotation(annotation: Annotation)

    @Query("DELETE FROM annotations WHERE filePath = :filePath")
    suspend fun deleteAnnotationsForFile(filePath: String)
}
