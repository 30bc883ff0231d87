package com.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the SDK's own activity (HelpActivity and PlayActivity extend it), which no package
 * registry serves: it shows an empty view.
 */
public class AbsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
