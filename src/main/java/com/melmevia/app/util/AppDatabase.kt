/*
 * Room database holding documents, bookmarks and annotations, shared as one process-wide instance
 * that getDatabase builds on first use with double-checked locking on the companion object. At
 * schema version 2 with destructive fallback, a version change that has no migration drops and
 * recreates the tables, losing stored rows.
 */
package com.melmevia.app.util

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.melmevia.app.model.Annotation
import com.melmevia.app.model.Bookmark
import com.melmevia.app.model.DocumentFile

@Database(
    entities = [DocumentFile::class, Bookmark::class, Annotation::class],
    version = 2,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun recentFileDao(): RecentFileDao
    abstract fun bookmarkDao(): BookmarkDao
    abstract fun annotationDao(): AnnotationDao

    companion object {
        /**
         * Volatile so a thread that reads this outside the lock sees an instance fully published
         * by another thread.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock, so a caller that waited here gets the instance that
                // another caller built meanwhile.
                INSTANCE ?: try {
                    val instance = Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        "melmevia_database"
                    ).fallbackToDestructiveMigration().build()
                    INSTANCE = instance
                    instance
                } catch (e: Exception) {
                    // The build error is logged and rethrown, and INSTANCE stays null, so the next
                    // call tries to build again.
                    e.printStackTrace()
                    throw e
                }
            }
        }
    }
}
