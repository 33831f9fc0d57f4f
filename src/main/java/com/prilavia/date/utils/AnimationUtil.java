/*
 * Builds the AnimationSets used to show and hide an advert view.
 */
package com.prilavia.date.utils;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.prilavia.date.R;

public class AnimationUtil {

	//广告出现动画
	public static AnimationSet getAdvertStartAnimation(Context context){
		Animation inAnim = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
		// false lets each child keep its own interpolator instead of sharing the set's.
		AnimationSet set = new AnimationSet(false);
		
		Animation alphaAnim = new AlphaAnimation(0, 1);
		// The 500 ms fade runs together with push_up_in, because children of a set start at the
		// same time unless they are given offsets.
		alphaAnim.setDuration(500);
		set.addAnimation(alphaAnim);
		set.addAnimation(inAnim);
		
		return set;
	}
	//广告消失动画
	public static AnimationSet getAdvertStopAnimation(Context context){
		Animation outAnim = AnimationUtils.loadAnimation(context, R.anim.in_to_down);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(outAnim);
		
		return set;
	}
	
}
