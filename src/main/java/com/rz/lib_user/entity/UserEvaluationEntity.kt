/*
 * Defines the review shown for one user (avatar resource, name, channel label and review text) and
 * builds a fixed set of sample reviews in memory, with no loading from storage or network.
 */
package com.rz.lib_user.entity

import com.rz.lib_user.R

data class UserEvaluationEntity(
    val avatar: Int,
    val userName: String,
    val market: String,
    val evaluation: String
){
    companion object{
        /**
         * Each call builds a new mutable list of six reviews in a fixed order, so a caller can
         * reorder or trim its copy without affecting other callers.
         */
        fun getList()=mutableListOf<UserEvaluationEntity>().apply {
            add(UserEvaluationEntity(R.mipmap.avatar_1,"用户甲","来自小米渠道","原来手机连上 OTG 之后，最怕的就是不会操作或者一不小心把文件弄丢。这个 U 盘管理功能做得很清楚，插上就能看到连接状态，进去以后目录、文件夹、图片都能直接看，操作逻辑和手机文件管理差不多，上手基本不用学。"))
            add(UserEvaluationEntity(R.mipmap.avatar_2,"用户乙","来自 vivo 渠道","我最常用的是把相机和资料里的内容导到手机，这个模块复制速度和稳定性都不错，单文件、多文件都能选，同名文件还会自动避免覆盖，不需要我反复改名字。对于经常处理照片、视频和文档的人来说，省事很多。"))
            add(UserEvaluationEntity(R.mipmap.avatar_3,"用户丙","来自 vivo 渠道","以前很多同类 App 只能简单读一下 U 盘，这个是真的能管理起来。长按多选、删除、重命名、复制副本、从手机导入到 U 盘这些功能都比较完整，尤其是批量处理时效率很高，不像有些工具只能一个一个点。"))
            add(UserEvaluationEntity(R.mipmap.avatar_4,"用户丁","来自 OPPO 渠道","搜索功能对我很实用，U 盘里资料一多，手动翻目录特别慢。它既能搜当前目录，也能全盘搜索，找合同、课件、压缩包都快很多。找到后还能看到所在路径，不会出现搜到了但还是不知道文件在哪一层的问题。"))
            add(UserEvaluationEntity(R.mipmap.avatar_5,"用户戊","来自华为渠道","导出到手机这块体验做得很细，既可以用默认下载目录，也能自己选保存位置，导出来后分类比较清楚，不会散得到处都是。大文件处理中还能看到进度，需要时可以取消，至少让我知道系统是在正常工作，不会觉得卡死。"))
            add(UserEvaluationEntity(R.mipmap.avatar_6,"用户己","来自荣耀渠道","比较认可它对边界场景的处理。比如多个 U 盘同时插入时可以先选设备，图片能直接预览，拔出前还有安全移除提示，这些细节说明不是只把基础读写做出来就结束了，而是真的考虑了长期使用时的稳定性和数据安全。"))
        }
    }
}
