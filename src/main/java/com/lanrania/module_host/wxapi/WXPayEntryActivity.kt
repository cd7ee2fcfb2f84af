/*
 * Every intent that opens or reaches this activity goes to the WeChat SDK handler, which calls
 * onResp back. The activity finishes when the SDK declines the intent or right after a response,
 * so it never lingers on screen. Only pay responses reach EventBus.
 */
package com.lanrania.module_host.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrania.lib_base.SwitchConfigUtils
import com.lanrania.lib_base.common.event.Event
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * 微信支付结果页（微信 SDK 按 <包名>.wxapi.WXPayEntryActivity 回调）：把支付结果作为 Event(4, 是否成功) 发给会员页，然后关闭
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, SwitchConfigUtils.getWxKey(), false)
        // handleIntent returns false when the SDK did not take the intent, so no callback will
        // follow and the activity closes at once.
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent pointing at the newest callback.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any errCode other than ERR_OK, a user cancel included, posts false.
            EventBus.getDefault().post(Event(4, resp.errCode == BaseResp.ErrCode.ERR_OK))
        }
        finish()
    }
}
