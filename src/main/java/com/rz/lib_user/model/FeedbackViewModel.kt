/*
 * Loads feedback categories into a StateFlow and submits feedback with images encoded inline,
 * reporting progress and outcome through two conflated channels. Loading runs through requestIO
 * between show and hide events, while submission runs on the IO dispatcher and sends one
 * SubmitResult unless it is cancelled.
 */
package com.rz.lib_user.model

import android.util.Base64
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanrania.lib_base.api.ContextRequestService
import com.lanrania.lib_base.entity.FeedbackTypeEntity
import com.lanrania.lib_base.entity.LoadingData
import com.lanrania.lib_base.ext.requestIO
import com.lanrania.lib_base.viewmodel.BaseViewModel
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.RequestBody.Companion.toRequestBody

class FeedbackViewModel : BaseViewModel() {

    /**
     * CONFLATED keeps only the newest event, so a slow collector sees the latest show or hide
     * state, not every step.
     */
    val loadingEvent = Channel<LoadingData>(Channel.CONFLATED)

    private val _feedbackTypeList = MutableStateFlow<List<FeedbackTypeEntity>>(emptyList())
    val feedbackTypeList: StateFlow<List<FeedbackTypeEntity>> = _feedbackTypeList.asStateFlow()

    val submitResult = Channel<SubmitResult>(Channel.CONFLATED)

    fun getFeedbackTypeList() {
        requestIO {
            loadingEvent.send(LoadingData(LOADING_SHOW, "加载中"))
            val entity = ContextRequestService.apiService.getFeedbackTypeList()
            // Only code 10000 counts as success; null data then leaves the current list unchanged.
            if (entity.code == 10000) {
                entity.data?.let { _feedbackTypeList.emit(it) }
            } else {
                ToastUtils.showShort(entity.msg)
            }
            loadingEvent.send(LoadingData(LOADING_HIDE))
        }
    }

    /**
     * 提交反馈：图片（缓存文件的绝对路径）以 Base64 放在 images 里，和类型、内容、联系电话一起发给服务端
     */
    fun uploadImagesAndSubmitFeedback(paths: List<String>, content: String, phone: String, typeId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = try {
                // Each file is read whole into memory; an unreadable path throws and turns the
                // whole submission into a failure result.
                val images = paths.map { Base64.encodeToString(File(it).readBytes(), Base64.NO_WRAP) }
                val body = mapOf("type_id" to typeId, "content" to content, "phone" to phone, "images" to images)
                ContextRequestService.apiService.feedbackInfo(AppUtils.getAppPackageName(), GsonUtils.toJson(body).toRequestBody())
                // Any return from feedbackInfo counts as success; the response is not inspected.
                SubmitResult(true, "反馈已提交，感谢您的建议")
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope is not reported as a failed
                // submission by the catch below.
                throw e
            } catch (e: Exception) {
                LogUtils.e("提交反馈失败", e)
                SubmitResult(false, "反馈提交失败，请稍后重试")
            }
            submitResult.send(result)
        }
    }
}
