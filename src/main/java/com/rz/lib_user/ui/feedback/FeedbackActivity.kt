/*
 * Runs the feedback screen: the user picks one type from a list loaded by the view model, writes
 * content, can edit a phone number and attaches up to 9 images. Picked image Uris are copied into
 * the cache on the IO dispatcher, and the copied file paths are kept in selectedPhotos, which the
 * photo list displays. submitFeedback checks the inputs, shows a loading dialog and passes paths,
 * content, phone and type id to the view model. initData collects the view model's submit results
 * and closes the screen when one reports success.
 */
package com.rz.lib_user.ui.feedback

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.MimeTypeMap
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.vellevio.lib_pic_select.ext.SystemVisualMediaPickerFragment
import com.vellevio.lib_pic_select.ext.registerPicPicker
import com.lanrania.lib_base.activity.MVVMBaseActivity
import com.lanrania.lib_base.adapter.ViewBindAdapter
import com.lanrania.lib_base.adapter.bindAdapter
import com.lanrania.lib_base.entity.FeedbackTypeEntity
import com.lanrania.lib_base.utils.StatusBarUtils
import com.rz.lib_user.R
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.databinding.ActivityFeedbackLayoutBinding
import com.rz.lib_user.databinding.ItemFeedbackPhotoLayoutBinding
import com.rz.lib_user.databinding.ItemFeedbackTypeLayoutBinding
import com.rz.lib_user.model.FeedbackViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.leefeng.promptlibrary.PromptDialog

class FeedbackActivity : MVVMBaseActivity<FeedbackViewModel, ActivityFeedbackLayoutBinding>() {

    /**
     * Set only by tapping a type row; while it is null, submitFeedback refuses to submit.
     */
    private var selectedFeedbackType: FeedbackTypeEntity? = null
    lateinit var feedbackTypeAdapter: ViewBindAdapter<FeedbackTypeEntity,ItemFeedbackTypeLayoutBinding>
    private lateinit var photoAdapter: ViewBindAdapter<String, ItemFeedbackPhotoLayoutBinding>
    /**
     * Absolute paths of cached copies; this list is given directly to the photo adapter, and every
     * change to it is followed by notifyDataSetChanged.
     */
    private val selectedPhotos = mutableListOf<String>()
    /**
     * Lets the user pick up to 9 images per launch; the chosen Uris go to cacheSelectedImages.
     */
    private val imagePicker = registerPicPicker(
        SystemVisualMediaPickerFragment.TYPE_IMAGE,
        9
    ) { uris ->
        cacheSelectedImages(uris)
    }
    /**
     * Created on first use, which is the loading call in submitFeedback.
     */
    val dialog: PromptDialog by lazy {
        PromptDialog(this)
    }

    override fun createViewModel(): FeedbackViewModel {
        return ViewModelProvider(this)[FeedbackViewModel::class.java]
    }

    override fun createViewBinding(): ActivityFeedbackLayoutBinding {
        return ActivityFeedbackLayoutBinding.inflate(layoutInflater)
    }

    override fun initView() {
        StatusBarUtils.setStatusBar(this, "#00000000")
        binding.ivContent.setOnClickListener {
            finish()
        }
        binding.ivAddPhoto.setOnClickListener {
            selectImage()
        }
        binding.tvCommitFeedback.setOnClickListener {
            submitFeedback()
        }
        binding.ivClearPhone.setOnClickListener {
            binding.etPhotoNumber.setText("")
        }
        // Prefills the logged-in user's phone; if there is no login info the chain yields null and
        // no number is shown.
        binding.etPhotoNumber.setText(UserInfoManger.loginInfo?.user_info?.phone)
        initFeedbackTypeAdapter()
        initPhotoAdapter()
    }

    override fun initData() {
        lifecycleScope.launch {
            // The loading events are consumed with an empty body, so they change nothing on screen
            // here.
            model.loadingEvent.consumeAsFlow().collectLatest {
            }
        }
        lifecycleScope.launch {
            model.feedbackTypeList.collectLatest {
                // A copy is submitted, so the adapter never holds the flow's own list.
                feedbackTypeAdapter.submitList(it.toMutableList())
            }
        }
        lifecycleScope.launch {
            model.submitResult.consumeAsFlow().collectLatest {
                // Every result goes to the handler, but only a successful one closes the screen,
                // so after a failure the user can submit again.
                SubmitResultHandler(this@FeedbackActivity).handle(it)
                if (it.success) {
                    finish()
                }
            }
        }
        // Starts loading the types; the list reaches the adapter through the collector above.
        model.getFeedbackTypeList()
    }

    /**
     * 初始化意见反馈类型 RecyclerView 和 Adapter
     */
    private fun initFeedbackTypeAdapter() {
            // Starts with the list's current value; later values arrive through the collector in
            // initData.
            binding.rvFeedbackType.bindAdapter<FeedbackTypeEntity, ItemFeedbackTypeLayoutBinding>(
                model.feedbackTypeList.value.toMutableList()
            ) {
                layoutManger = LinearLayoutManager(this@FeedbackActivity).also {
                    it.orientation = LinearLayoutManager.VERTICAL
                }
                onBindViewWithHolder { holder, itemBinding, item ->
                    itemBinding.tvFeedbackType.text = item.feedbackType
                    // Rows are matched to the selection by id, not by object identity.
                    if (selectedFeedbackType != null && selectedFeedbackType!!.id == item.id) {
                        itemBinding.ivChoose.setImageResource(R.mipmap.icon_sel_problem_light)
                    } else {
                        itemBinding.ivChoose.setImageResource(R.mipmap.icon_unsel_problem_light)
                    }
                }
                // Selecting a row replaces the previous choice, so at most one type is selected.
                onItemClick { itemBinding, item, position ->
                    selectedFeedbackType = item
                    // A full refresh also redraws the previously selected row with the unselected
                    // icon.
                    feedbackTypeAdapter.notifyDataSetChanged()
                }
            }.let {
                feedbackTypeAdapter = it
            }
    }

    /**
     * 初始化照片 RecyclerView 和 Adapter
     */
    private fun initPhotoAdapter() {
        binding.rvPhoto.bindAdapter<String, ItemFeedbackPhotoLayoutBinding>(
            selectedPhotos
        ) {
            layoutManger = LinearLayoutManager(
                this@FeedbackActivity,
                RecyclerView.HORIZONTAL,
                false
            )
            onBindViewWithHolder { holder, itemBinding, item ->
                // 使用 Glide 加载本地文件
                Glide.with(this@FeedbackActivity)
                    .load(File(item))
                    .into(itemBinding.ivPhoto)
                
                // 删除按钮点击事件
                itemBinding.ivDelete.setOnClickListener {
                    // Removes the path and deletes its cached file, then hides the list if it is
                    // now empty.
                    selectedPhotos.remove(item)
                    File(item).delete()
                    photoAdapter.notifyDataSetChanged()
                    updatePhotoRecyclerView()
                }
            }
        }.let {
            photoAdapter = it
        }
    }

    /**
     * 更新照片 RecyclerView 的显示状态
     */
    private fun updatePhotoRecyclerView() {
        binding.rvPhoto.visibility = if (selectedPhotos.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * 选择图片，按剩余可选数量限制选择。
     */
    private fun selectImage() {
        // With 7 photos held, the picker is launched allowing 2 more; with 9 it is not opened.
        val remainingCount = 9 - selectedPhotos.size
        if (remainingCount <= 0) {
            ToastUtils.showShort("最多只能选择9张图片")
            return
        }

        imagePicker.launch(remainingCount)
    }

    private fun cacheSelectedImages(uris: List<Uri>) {
        // Recomputed when results arrive. For example, with 8 held and 3 Uris returned, only the
        // first distinct Uri is copied.
        val remainingCount = (9 - selectedPhotos.size).coerceAtLeast(0)
        if (remainingCount == 0) return

        lifecycleScope.launch {
            val cachedPaths = withContext(Dispatchers.IO) {
                uris.distinct()
                    .take(remainingCount)
                    .mapNotNull { copyImageToCache(it) }
            }

            // Runs after withContext returns, back in lifecycleScope, so the list and views are
            // updated off the IO dispatcher.
            selectedPhotos.addAll(cachedPaths)
            photoAdapter.notifyDataSetChanged()
            updatePhotoRecyclerView()
        }
    }

    /**
     * 把系统相册返回的临时 Uri 复制到应用缓存目录，失败时返回 null。
     */
    fun copyImageToCache(uri: Uri): String? {
        // The extension comes from the Uri's MIME type and falls back to jpg when no type or
        // mapping is found.
        val extension = MimeTypeMap.getSingleton()
            .getExtensionFromMimeType(contentResolver.getType(uri))
            ?: "jpg"
        val imageDir = File(cacheDir, "feedback_images")
        imageDir.mkdirs()

        // A unique empty file is created before copying, which is why a failed copy must delete
        // it.
        val cacheFile = File.createTempFile("feedback_", ".$extension", imageDir)
        return runCatching {
            // A null input stream makes requireNotNull throw, which runCatching treats like any
            // other failed copy.
            requireNotNull(contentResolver.openInputStream(uri)).use { inputStream ->
                cacheFile.outputStream().use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
            cacheFile.absolutePath
        }.onFailure {
            cacheFile.delete()
        }.getOrNull()
    }

    /**
     * 校验输入后提交反馈。
     */
    private fun submitFeedback() {
        // Both values are trimmed, so content made only of whitespace counts as empty.
        val content = binding.etFeedbackContent.text.toString().trim()
        val phone = binding.etPhotoNumber.text.toString().trim()

        // The checks run in order: content, then type, then phone. The first failure shows a toast
        // and stops the submit.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort("请输入反馈内容")
            return
        }
        if (selectedFeedbackType == null) {
            ToastUtils.showShort("请选择反馈类型")
            return
        }
        // The phone is optional and is format-checked only when it is not empty.
        if (!TextUtils.isEmpty(phone) && !RegexUtils.isMobileSimple(phone)) {
            ToastUtils.showShort("请输入正确的手机号")
            return
        }
        dialog.showLoading("提交反馈中...")
        // 上传图片并调用接口
        model.uploadImagesAndSubmitFeedback(
            selectedPhotos,
            content,
            phone,
            selectedFeedbackType!!.id
        )
    }
}
