/*
 * Marker type with no members; EffectChain collects instances of it.
 */
package com.android.audio.player.view.visualizer;


public interface Effect {

}
