package com.lanrania.lib_base.ext

import java.io.File

/** Receives the file that a gallery insert writes to, on systems where the insert goes through a path. */
class OutputFileTaker(var file: File? = null)
