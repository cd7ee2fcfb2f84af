// Stand-in for me.leefeng.promptlibrary.PromptDialog (not served by a registry): a small working loading
// prompt, a spinner and a text in a dialog over the activity, with the members the app calls.
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PromptDialog {
    private final Activity activity;
    private Dialog dialog;
    private TextView textView;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public void showLoading(String text) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(activity));
            textView = new TextView(activity);
            layout.addView(textView);
            dialog = new Dialog(activity);
            dialog.setCancelable(false);
            dialog.setContentView(layout);
        }
        textView.setText(text);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissImmediately() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The library's dismiss animates the prompt away; here it closes at once, just as
     * dismissImmediately does.
     */
    public void dismiss() {
        dismissImmediately();
    }
}
