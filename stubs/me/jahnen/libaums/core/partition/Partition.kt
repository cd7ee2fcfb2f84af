/* Stand-in for libaums' Partition (see UsbMassStorageDevice): holds the file system of a drive folder. */
package me.jahnen.libaums.core.partition

import me.jahnen.libaums.core.fs.FileSystem

class Partition internal constructor(val fileSystem: FileSystem)
