/*
 * Maps an AppBarLayout's vertical offset to a scroll fraction, reported on every offset change,
 * and to one of three states. A state is reported only when it differs from the last one seen.
 */
package com.android.audio.player.util;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {
    
    public enum AppBarState{
        
        EXPANDED,
        COLLAPSED,
        IDLE
        
    }
    
    /**
     * Starts as IDLE, so a first offset in the middle of the range reports no state change, while
     * a first offset of 0 reports EXPANDED.
     */
    private AppBarState state = AppBarState.IDLE;
    
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset is 0 or negative, so the fraction runs from 0 to -1; for example, an offset
        // of -150 with a range of 300 gives -0.5. A range of 0 gives NaN or an infinity instead of
        // throwing.
        onSlide(verticalOffset * 1.0f / appBarLayout.getTotalScrollRange());
        if(verticalOffset == 0){
            if(state != AppBarState.EXPANDED){
                onStateChanged(appBarLayout, AppBarState.EXPANDED);
            }
            state = AppBarState.EXPANDED;
        }else if(Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()){
            if(state != AppBarState.COLLAPSED){
                onStateChanged(appBarLayout, AppBarState.COLLAPSED);
            }
            state = AppBarState.COLLAPSED;
        }else{
            if(state != AppBarState.IDLE){
                onStateChanged(appBarLayout, AppBarState.IDLE);
            }
            state = AppBarState.IDLE;
        }
    }
    
    public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state);
    
    public abstract void onSlide(float percent);

}
