/*
 * Declares an activity with no members beyond those of AbsActivity.
 */
package com.ralvirix.music.player;

import com.android.sdk.activity.AbsActivity;

public class PlayActivity extends AbsActivity{

}
