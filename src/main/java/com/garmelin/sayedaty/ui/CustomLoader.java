package com.garmelin.sayedaty.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A dialog with a spinning progress bar, shown while a request runs.
 */
public class CustomLoader extends Dialog {

    public CustomLoader(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
    }
}
