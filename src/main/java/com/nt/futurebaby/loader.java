package com.nt.futurebaby;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Progress dialog shown while a purchase check, an ad request or a server call is running.
 */
public class loader extends Dialog {

    public loader(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loader);
    }
}
