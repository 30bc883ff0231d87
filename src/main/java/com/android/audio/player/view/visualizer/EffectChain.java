/*
 * Keeps effects in an ordered list; addEffect only appends, and nothing reads them back.
 */
package com.android.audio.player.view.visualizer;

import java.util.ArrayList;

public class EffectChain {
	 private ArrayList<Effect> effects = new ArrayList<Effect>();
	 public void addEffect(Effect effect) {
		 effects.add(effect);
	 }
}
