/* Stand-in for libaums' UsbFileInputStream (see UsbMassStorageDevice): reads the entry's file in the drive folder. */
package me.jahnen.libaums.core.fs

import java.io.FileInputStream
import java.io.FilterInputStream

class UsbFileInputStream(file: UsbFile) : FilterInputStream(FileInputStream(file.file))
