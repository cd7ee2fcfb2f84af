/*
 * Shows a modal that asks the user to accept the privacy terms. The body text comes from a string
 * resource, and two link phrases in it are made clickable; each opens PrivacyActivity with the
 * matching agreement type. The cancel button dismisses and then reports false to the listener, and
 * the confirm button does the same but reports true. show and dismiss are overridden to do nothing
 * when the host Activity is destroyed or finishing, and to log exceptions instead of throwing
 * them. The listener should be set before the user can tap a button.
 */
package com.lanrania.module_host.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.lanrania.lib_base.utils.SpanTextUtil;
import com.lanrania.module_host.R;
import com.rz.lib_user.entity.PrivacyUrlType;
import com.rz.lib_user.ui.PrivacyActivity;

public class PrivacyAgreementDialog extends Dialog {
    private Context context;
    private IListener listener;

    public interface IListener {
        void onAgree(boolean agreed);
    }

    public PrivacyAgreementDialog(Context context) {
        super(context, R.style.dialog);
        // The context is kept in a field so show, dismiss and the click handlers can check whether
        // the host Activity is still alive.
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_privacy_agreement);
        // Back presses and outside touches are both disabled, so only the two buttons can close
        // the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        TextView textView = findViewById(R.id.content);
        textView.setText(getAutoText());
        // Without LinkMovementMethod, clickable spans in the TextView would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = PrivacyAgreementDialog.this.context;
                // If the host Activity is gone, the tap does nothing at all, with no dismiss and
                // no callback. Non-Activity contexts skip this check.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                }
                // The dialog is dismissed before the callback runs, and a null listener is
                // tolerated.
                PrivacyAgreementDialog.this.dismiss();
                if (PrivacyAgreementDialog.this.listener != null) {
                    PrivacyAgreementDialog.this.listener.onAgree(false);
                }
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = PrivacyAgreementDialog.this.context;
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                }
                PrivacyAgreementDialog.this.dismiss();
                if (PrivacyAgreementDialog.this.listener != null) {
                    PrivacyAgreementDialog.this.listener.onAgree(true);
                }
            }
        });
    }

    private CharSequence getAutoText() {
        Resources resources = getContext().getResources();
        String content = resources.getString(R.string.privacy_agreement_content);
        // The array is final so the span callback can compare the tapped text against these same
        // two strings.
        final String[] linkTexts = {resources.getString(R.string.user_pro_with_wrap), resources.getString(R.string.user_server_with_wrap)};
        return SpanTextUtil.getSpanText(content, linkTexts, "#4096FF", new SpanTextUtil.ICallback() {
            @Override
            public void onClick(String linkText) {
                PrivacyAgreementDialog.this.openLinkPage(linkText, linkTexts);
            }
        });
    }

    private void openLinkPage(String linkText, String[] linkTexts) {
        // Matching is by exact string equality: index 0 opens the privacy page and index 1 the
        // service page. Text that matches neither opens nothing. If both resources held the same
        // text, both pages would start.
        if (linkText.equals(linkTexts[0])) {
            PrivacyActivity.Companion.start(getContext(), PrivacyUrlType.USER_PRIVACY, true);
        }
        if (linkText.equals(linkTexts[1])) {
            PrivacyActivity.Companion.start(getContext(), PrivacyUrlType.USER_SERVICE, true);
        }
    }

    @Override
    public void show() {
        Context context = this.context;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                // Showing a dialog on a destroyed or finishing Activity would fail, so display is
                // skipped and only logged.
                LogUtils.d("PrivacyAgreementDialog: Activity已销毁或正在结束，取消显示Dialog");
                return;
            }
        }
        try {
            super.show();
            // These window changes come after super.show().
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.CENTER;
            getWindow().setAttributes(attributes);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            LogUtils.e("PrivacyAgreementDialog show error: " + e.getMessage());
        }
    }

    @Override
    public void dismiss() {
        try {
            Context context = this.context;
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }
            // The isShowing check lets the buttons and outside callers all call dismiss without
            // error when the dialog is already closed or was never shown.
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            LogUtils.e("PrivacyAgreementDialog dismiss error: " + e.getMessage());
        }
    }

    public IListener getListener() {
        return this.listener;
    }

    /**
     * Returns this so calls can chain, for example new
     * PrivacyAgreementDialog(ctx).setListener(l).show().
     */
    public PrivacyAgreementDialog setListener(IListener listener) {
        this.listener = listener;
        return this;
    }
}
