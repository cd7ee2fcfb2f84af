/*
 * Declares the Retrofit endpoints the app calls on its backend: SMS code and captcha, login, user
 * info and account removal, pay orders and goods, feature switches, ad configuration and ad-free
 * time, the app blacklist, anti-cheat priority, suspected-device reports and feedback. Every
 * method is a suspend function, so it must be called from a coroutine, and Retrofit parses the
 * reply into the declared type, mostly a BaseResponseEntity wrapping the payload. The caller
 * passes identity on each call: most calls take an Appid header, getUserInfo, preOrder and logOff
 * take an Authorization header, and three reads send no header at all. Paths are relative and
 * resolve against the base URL set in ContextRequestService.
 */
package com.lanrania.lib_base.api

import com.lanrania.lib_base.entity.AdConfigEntity
import com.lanrania.lib_base.entity.AntiCheatPriorityEntity
import com.lanrania.lib_base.entity.CaptchaEntity
import com.lanrania.lib_base.entity.DisableEntity
import com.lanrania.lib_base.entity.FeedbackTypeEntity
import com.lanrania.lib_base.entity.FreeCountEntity
import com.lanrania.lib_base.entity.GoodsInfoEntity
import com.lanrania.lib_base.entity.LoginEntity
import com.lanrania.lib_base.entity.RefreshCaptchaRequest
import com.lanrania.lib_base.entity.SendCodeRequest
import com.lanrania.lib_base.entity.SwitchAdEntity
import com.lanrania.lib_base.entity.base.BaseResponseEntity
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * yzmLogin and alyLogin both post to the same users/logIn path with a raw RequestBody, so the
 * caller's body alone decides which login runs, and getFunctionSwitch and getAdConfigs both parse
 * into AdConfigEntity. All query values, including page and page_size, are passed as strings. When
 * a Kotlin caller leaves out multiAdSpace, getAdConfigs sends multi_ad_space=1.
 * reportSuspectedDeviceInfo and feedbackInfo declare no return type, so the caller gets no
 * response data back. For every method, Retrofit throws an HttpException on a non-2xx status
 * instead of returning a BaseResponseEntity.
 */
interface ContextRequestApi {

    /**
     * post 发送验证码
     */
    @POST("sendCode")
    suspend fun sendCode(@Header("Appid") appid: String, @Body sendCodeRequest: SendCodeRequest): BaseResponseEntity<CaptchaEntity>

    /**
     * post 刷新验证码
     */
    @POST("sendCode/captcha/refresh")
    suspend fun refreshCaptcha(@Header("Appid") appid: String, @Body refreshCaptchaRequest: RefreshCaptchaRequest): BaseResponseEntity<CaptchaEntity>

    /**
     * post 验证码登录
     */
    @POST("users/logIn")
    suspend fun yzmLogin(@Header("Appid") Appid: String, @Body params: RequestBody): BaseResponseEntity<LoginEntity>

    /**
     * post 阿里云登录
     */
    @POST("users/logIn")
    suspend fun alyLogin(@Header("Appid") Appid: String, @Body params: RequestBody): BaseResponseEntity<LoginEntity>

    /**
     * get 用户信息
     */
    @GET("users/getUserInfo")
    suspend fun getUserInfo(@Header("Authorization") Authorization: String): BaseResponseEntity<LoginEntity>

    /**
     * post 支付订单
     */
    @POST("pay/preOrder")
    suspend fun preOrder(@Header("Authorization") Authorization: String, @Header("Appid") Appid: String, @Body params: RequestBody): BaseResponseEntity<Any>

    /**
     * get 商品信息
     */
    @GET("goods/getList")
    suspend fun getGoods(
        @Header("Appid") Appid: String,
        @Query("page") page: String,
        @Query("page_size") page_size: String,
        @Query("channel") channel: String
    ): BaseResponseEntity<GoodsInfoEntity>

    /**
     * get 功能开关（支付、审核）
     */
    @GET("function_switch")
    suspend fun getFunctionSwitch(
        @Header("Appid") Appid: String,
        @Query("channel") channel: String,
        @Query("version_code") version_code: String,
        @Query("oaid") oaid: String
    ): BaseResponseEntity<AdConfigEntity>

    /**
     * get 免广告时间
     */
    @GET("free_time")
    suspend fun getFreeCount(
        @Header("Appid") Appid: String,
        @Query("channel") channel: String,
        @Query("version_code") version_code: String,
        @Query("oaid") oaid: String
    ): BaseResponseEntity<List<FreeCountEntity>>

    /**
     * get 禁用广告时间
     */
    @GET("vip_disable")
    suspend fun getDisable(
        @Header("Appid") Appid: String,
        @Query("channel") channel: String,
        @Query("version_code") version_code: String
    ): BaseResponseEntity<DisableEntity>

    /**
     * get 黑名单
     */
    @GET("black_list_app")
    suspend fun getBlackAppList(): BaseResponseEntity<List<String>>

    /**
     * get 广告配置列表
     */
    @GET("ad_configs")
    @Headers("Content-Type: application/json")
    suspend fun getAdConfigs(
        @Header("Appid") apiKey: String,
        @Query("channel") channel: String,
        @Query("version_code") versionCode: String,
        @Query("oaid") oaid: String,
        @Query("multi_ad_space") multiAdSpace: String = "1"
    ): BaseResponseEntity<AdConfigEntity>

    /**
     * get 防作弊算法优先级配置
     */
    @GET("anti_cheat_priority")
    suspend fun getAntiCheatPriorityList(): BaseResponseEntity<List<AntiCheatPriorityEntity>>

    /**
     * post 上报疑似作弊设备信息
     */
    @POST("suspected_device")
    @Headers("Content-Type: application/json")
    suspend fun reportSuspectedDeviceInfo(@Header("Appid") Appid: String, @Body body: RequestBody)

    /**
     * post 上报免广告 "已使用" 时长
     */
    @POST("free_time/report")
    @Headers("Content-Type: application/json")
    suspend fun reportFreeUse(@Header("Appid") Appid: String, @Body body: RequestBody): BaseResponseEntity<Any>

    /**
     * get 广告开关数据
     */
    @GET("switchList")
    @Headers("Content-Type: application/json")
    suspend fun switchList(
        @Header("Appid") Appid: String
    ): BaseResponseEntity<List<SwitchAdEntity>>

    /**
     * post 问题反馈
     */
    @POST("feedback")
    @Headers("Content-Type: application/json")
    suspend fun feedbackInfo(@Header("Appid") apiKey: String, @Body body: RequestBody)

    /**
     * get 查询反馈类型
     */
    @GET("feedback/type")
    suspend fun getFeedbackTypeList(): BaseResponseEntity<List<FeedbackTypeEntity>>

    /**
     * delete 注销账号
     */
    @DELETE("users/logOff")
    suspend fun logOff(@Header("Authorization") Authorization: String): BaseResponseEntity<Any>

}
