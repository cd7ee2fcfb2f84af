package com.vellevio.module_usb_read_write.model

/**
 * U 盘操作结果：成功时带数据，失败时带 [UsbError]。
 */
sealed class UsbResult<out T> {
    data class Success<T>(val data: T) : UsbResult<T>()
    data class Failure(val error: UsbError) : UsbResult<Nothing>()

    val isSuccess: Boolean get() = this is Success
    val isFailure: Boolean get() = this is Failure

    fun getOrNull(): T? = (this as? Success)?.data

    fun errorOrNull(): UsbError? = (this as? Failure)?.error
}
