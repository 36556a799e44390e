package com.melmevia.app.util

import com.melmevia.app.model.FileType
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The rules that importing and deleting rest on. */
class RulesTest {
    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun fileTypesFollowTheExtensionInAnyCase() {
        assertEquals(FileType.PDF, FileType.fromFileName("Notes.PDF"))
        assertEquals(FileType.MARKDOWN, FileType.fromFileName("guide.markdown"))
        assertEquals(FileType.UNKNOWN, FileType.fromFileName("archive.zip"))
        assertEquals(FileType.UNKNOWN, FileType.fromFileName("pdf"))
    }

    @Test
    fun onlyRegularFilesInsideFilesDirAreManaged() {
        val filesDir = temp.newFolder("files")
        val inside = File(filesDir, "a.pdf").apply { writeText("a") }
        val sibling = File(temp.newFolder("files2"), "b.pdf").apply { writeText("b") }
        val link = File(filesDir, "link.pdf").also { Files.createSymbolicLink(it.toPath(), sibling.toPath()) }
        assertTrue(ManagedFileStore.isManagedRegularFile(filesDir, inside))
        assertFalse(ManagedFileStore.isManagedRegularFile(filesDir, sibling))
        assertFalse(ManagedFileStore.isManagedRegularFile(filesDir, filesDir))
        assertFalse(ManagedFileStore.isManagedRegularFile(filesDir, link))
        assertNull(ManagedFileStore.quarantine(filesDir, sibling))
        assertTrue(sibling.exists())
    }

    @Test
    fun aQuarantinedFileIsRestoredOrPurged() {
        val filesDir = temp.newFolder("files")
        val file = File(filesDir, "a.pdf").apply { writeText("a") }
        val quarantined = ManagedFileStore.quarantine(filesDir, file)!!
        assertFalse(file.exists())
        assertEquals(File(filesDir, ".trash"), quarantined.quarantined.parentFile)
        assertTrue(quarantined.restore())
        assertEquals("a", file.readText())

        val again = ManagedFileStore.quarantine(filesDir, file)!!
        assertTrue(again.purge())
        assertFalse(again.quarantined.exists())
        assertFalse(file.exists())
    }
}
