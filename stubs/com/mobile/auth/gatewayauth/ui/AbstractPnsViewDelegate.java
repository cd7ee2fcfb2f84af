// Stand-in for the carrier one-click sign-in SDK: the delegate of a custom view on its auth page. The stand-in
// never shows that page, so onViewCreated is never called and no view is found.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);

    /**
     * Always null here, whereas the SDK looks in the created view.
     */
    public View findViewById(int id) {
        return null;
    }
}
