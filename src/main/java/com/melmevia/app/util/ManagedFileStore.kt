/*
 * Moves files out of the app's files directory into a ".trash" folder beneath it, so a removal can
 * be undone. quarantine accepts only a regular, non-symlink file strictly inside the canonical
 * files directory. It moves that file to a random UUID name and returns a record that can move it
 * back with restore or delete it for good with purge.
 */
package com.melmevia.app.util

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID

object ManagedFileStore {
    data class QuarantinedFile(
        val original: File,
        val quarantined: File
    ) {
        fun restore(): Boolean = move(quarantined, original)

        /**
         * A quarantined file that is already gone counts as purged.
         */
        fun purge(): Boolean = !quarantined.exists() || quarantined.delete()
    }

    fun isManagedRegularFile(filesDir: File, candidate: File): Boolean {
        return try {
            val root = filesDir.canonicalFile
            // Canonical paths resolve ".." segments and links before the prefix check, and the
            // trailing separator stops a sibling such as "files2" matching "files"; the symlink
            // test uses the uncanonicalized path because canonicalizing follows links.
            val file = candidate.canonicalFile
            file.path.startsWith("${root.path}${File.separator}") &&
                file != root &&
                file.isFile &&
                !Files.isSymbolicLink(candidate.toPath())
        } catch (_: Exception) {
            false
        }
    }

    fun quarantine(filesDir: File, candidate: File): QuarantinedFile? {
        if (!isManagedRegularFile(filesDir, candidate)) return null
        val root = filesDir.canonicalFile
        val source = candidate.canonicalFile
        val trashDir = File(root, ".trash")
        if (!trashDir.exists() && !trashDir.mkdirs()) return null
        if (!trashDir.isDirectory) return null
        val destination = File(trashDir, UUID.randomUUID().toString())
        return if (move(source, destination)) {
            QuarantinedFile(source, destination)
        } else {
            null
        }
    }

    private fun move(source: File, destination: File): Boolean {
        return try {
            destination.parentFile?.mkdirs()
            // Fall back to a plain move where an atomic one is not supported
            try {
                Files.move(source.toPath(), destination.toPath(), StandardCopyOption.ATOMIC_MOVE)
            } catch (_: Exception) {
                Files.move(source.toPath(), destination.toPath())
            }
            true
        } catch (_: Exception) {
            false
        }
    }
}
