package com.vellevio.module_usb_read_write.storage

import java.io.IOException

/** The chosen phone folder cannot be written (permission gone, folder removed); the user picks it again. */
class SaveLocationUnavailable(message: String) : IOException(message)
