/*
 * Stand-in for libaums' UsbFile (see UsbMassStorageDevice): an entry of the drive folder, doing the real
 * file work there with FAT's rules: names compare without case, a name is taken once per folder.
 * Like a FAT directory, a folder hands out the same UsbFile for an entry each time.
 */
package me.jahnen.libaums.core.fs

import java.io.File
import java.io.IOException

class UsbFile internal constructor(
    private val fileSystem: FileSystem,
    private var parent: UsbFile?,
    private var entryName: String,
) {
    private val children = HashMap<String, UsbFile>()

    internal val file: File get() = parent?.let { File(it.file, entryName) } ?: fileSystem.folder

    val isDirectory: Boolean get() = file.isDirectory

    /**
     * A folder gives 0 here, where libaums's FAT directory throws UnsupportedOperationException
     * for length.
     */
    val length: Long get() = if (isDirectory) 0L else file.length()

    val absolutePath: String get() = parent?.let { it.absolutePath.trimEnd('/') + "/" + entryName } ?: "/"

    /** Renames the entry in its folder. */
    var name: String
        get() = entryName
        set(value) {
            val folder = parent ?: throw IOException("cannot rename the root directory")
            if (!value.equals(entryName, ignoreCase = true) && folder.search(value) != null) throw IOException("Item already exists: $value")
            if (!file.renameTo(File(folder.file, value))) throw IOException("cannot rename $entryName to $value")
            folder.children.remove(entryName.lowercase())
            entryName = value
            folder.children[value.lowercase()] = this
        }

    fun lastModified(): Long = file.lastModified()

    fun listFiles(): Array<UsbFile> {
        if (!isDirectory) throw UnsupportedOperationException("This is a file!")
        val names = file.list() ?: throw IOException("cannot list $absolutePath")
        children.keys.retainAll(names.mapTo(HashSet()) { it.lowercase() })
        return names.map { child(it) }.toTypedArray()
    }

    /** The entry named [name] in this folder (one path segment, any case), or null. */
    fun search(name: String): UsbFile? = listFiles().firstOrNull { it.entryName.equals(name, ignoreCase = true) }

    fun createFile(name: String): UsbFile = create(name) { it.createNewFile() }

    fun createDirectory(name: String): UsbFile = create(name) { it.mkdir() }

    /** Deletes the entry, a folder with all it holds. */
    fun delete() {
        val folder = parent ?: throw IOException("cannot delete the root directory")
        if (!file.deleteRecursively()) throw IOException("cannot delete $absolutePath")
        folder.children.remove(entryName.lowercase())
    }

    fun moveTo(destination: UsbFile) {
        val folder = parent ?: throw IOException("cannot move the root directory")
        if (!destination.isDirectory) throw IllegalStateException("destination cannot be a file!")
        if (destination.search(entryName) != null) throw IOException("Item already exists: $entryName")
        if (!file.renameTo(File(destination.file, entryName))) throw IOException("cannot move $absolutePath")
        folder.children.remove(entryName.lowercase())
        parent = destination
        destination.children[entryName.lowercase()] = this
    }

    private fun create(name: String, make: (File) -> Boolean): UsbFile {
        if (!isDirectory) throw UnsupportedOperationException("This is a file!")
        if (search(name) != null) throw IOException("Item already exists: $name")
        if (!make(File(file, name))) throw IOException("cannot create $name in $absolutePath")
        return child(name)
    }

    private fun child(name: String): UsbFile {
        val known = children[name.lowercase()]
        if (known != null && known.entryName == name) return known
        return UsbFile(fileSystem, this, name).also { children[name.lowercase()] = it }
    }
}
