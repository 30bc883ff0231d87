/*
 * Declares an activity that adds nothing to AbsActivity; all its behaviour is inherited.
 */
package com.ralvirix.music.player;

import com.android.sdk.activity.AbsActivity;

public class HelpActivity extends AbsActivity {

}
