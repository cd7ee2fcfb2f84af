package com.lanrania.lib_base.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/** Text in which every occurrence of each key is coloured and clickable. */
public class SpanTextUtil {

    public interface ICallback {
        void onClick(String str);
    }

    public static CharSequence getSpanText(String text, String[] keys, String colorHex, ICallback callback) {
        SpannableString span = new SpannableString(text);
        final int color = Color.parseColor(colorHex);
        for (final String key : keys) {
            if (key == null || key.isEmpty()) continue;
            int start = text.indexOf(key);
            while (start >= 0) {
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (callback != null) callback.onClick(key);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }
                }, start, start + key.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(key, start + key.length());
            }
        }
        return span;
    }
}
