/* Stand-in for libaums' UsbFileOutputStream (see UsbMassStorageDevice): writes the entry's file in the drive folder from its start. */
package me.jahnen.libaums.core.fs

import java.io.FileOutputStream
import java.io.FilterOutputStream

class UsbFileOutputStream(file: UsbFile) : FilterOutputStream(FileOutputStream(file.file)) {
    override fun write(bytes: ByteArray, offset: Int, length: Int) = out.write(bytes, offset, length)
}
