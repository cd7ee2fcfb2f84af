/*
 * Loads the goods that can be bought and creates payment orders on the server, then hands the
 * results to the UI through a state flow and two conflated channels. Each request runs inside
 * requestIO, with showLoading called first and hideLoading called after the response is handled. A
 * response whose code is not 10000 only shows the server message as a toast and publishes nothing.
 * addOrder needs a goods item, usually one taken from goodsInfoList, and the caller's token.
 */
package com.rz.lib_user.model

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanrania.lib_base.api.ContextRequestService
import com.lanrania.lib_base.channel.ChannelUtils
import com.lanrania.lib_base.entity.GoodsData
import com.lanrania.lib_base.ext.requestIO
import com.lanrania.lib_base.viewmodel.BaseViewModel
import com.rz.lib_user.entity.PayWayEnum
import com.rz.lib_user.entity.WxOrderEntity
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.RequestBody.Companion.toRequestBody

class VipViewModel: BaseViewModel() {

    /**
     * Starts as null, and can also be set to null when the response carries no data or no
     * data_list.
     */
    private val _goodsInfoList=MutableStateFlow<List<GoodsData>?>(null)
    val goodsInfoList: StateFlow<List<GoodsData>?> =_goodsInfoList.asStateFlow()

    /**
     * CONFLATED keeps only the latest unread order, so a newer order replaces an older one the
     * collector has not yet taken.
     */
    val wxOrderEntity= Channel<WxOrderEntity>(Channel.CONFLATED)
    val alOrderEntity= Channel<String>(Channel.CONFLATED)

    fun getGoodsInfo(){
        requestIO {
            showLoading()
            val entity=ContextRequestService.apiService.getGoods(
                AppUtils.getAppPackageName(),
                "1",
                "100",
                ChannelUtils.getNetChannel().toString()
            )
            // 10000 is the success code of the server
            if (entity.code!=10000){
                ToastUtils.showShort(entity.msg)
            }else{
                _goodsInfoList.emit(entity.data?.data_list)
            }
            hideLoading()
        }
    }

    /**
     * 创建订单
     */
    fun addOrder(token:String,payWayEnum: PayWayEnum,goodInfo: GoodsData){
        requestIO {
            showLoading()
            // WX_PAY maps to 1 and every other pay way maps to 2, and this same number later picks
            // which channel receives the result.
            val payChannel=if (payWayEnum==PayWayEnum.WX_PAY) 1 else 2
            val map= HashMap<String,Any>()
            map["pay_channel"]=payChannel
            map["market_channel"]=ChannelUtils.getNetChannel()
            map["goods_id"]=goodInfo.id
            val entity=ContextRequestService.apiService.preOrder(
                "Bearer $token", AppUtils.getAppPackageName(),
                GsonUtils.toJson(map)
                    .toRequestBody())
            if (entity.code!=10000){
                ToastUtils.showShort(entity.msg)
            }else{
                val result=entity.data
                if (result==null){
                    ToastUtils.showShort(entity.msg)
                }else{
                    if (payChannel==1){
                        // Converting the untyped data to JSON and back turns it into a
                        // WxOrderEntity.
                        val array= GsonUtils.fromJson(GsonUtils.toJson(result), WxOrderEntity::class.java)
                        wxOrderEntity.send(array)
                    }
                    if (payChannel==2){
                        // For channel 2 the data is expected to be a string, and it is passed on
                        // unchanged.
                        alOrderEntity.send(result as String)
                    }
                }
            }
            hideLoading()
        }
    }
}
