/*
 * Stand-in for libaums' FileSystem (see UsbMassStorageDevice): the drive is a folder on this machine;
 * its label is the folder's name, capacity and free space are those of the disk that holds it.
 */
package me.jahnen.libaums.core.fs

import java.io.File

class FileSystem internal constructor(internal val folder: File) {
    val rootDirectory: UsbFile = UsbFile(this, null, "")
    val volumeLabel: String get() = folder.name
    val capacity: Long get() = folder.totalSpace
    val freeSpace: Long get() = folder.usableSpace
}
