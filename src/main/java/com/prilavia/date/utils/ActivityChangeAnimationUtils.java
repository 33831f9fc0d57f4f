/*
 * Applies fixed pairs of anim resources to an activity switch through overridePendingTransition,
 * the first for the screen coming in and the second for the one going out. Each method must be
 * called right after startActivity or finish on the same activity, because the override only
 * affects the transition that was just requested.
 */
package com.prilavia.date.utils;

import android.app.Activity;

import com.prilavia.date.R;

/**
 * 此类用于切换界面加载动画设置
 */
public class ActivityChangeAnimationUtils {
	/**
	 * The single-direction In methods pair their slide-in with alpha_dark on the screen that is
	 * leaving.
	 */
	public static void startActivityDownIn(Activity ac) {
		ac.overridePendingTransition(R.anim.push_down_in, R.anim.alpha_dark);
	}
	public static void startActivityDownInUpOut(Activity ac) {
		ac.overridePendingTransition(R.anim.push_down_in, R.anim.push_up_out);
	}
	/**
	 * The Out methods reverse that pairing: alpha_dark plays on the entering screen and the named
	 * slide plays on the leaving one.
	 */
	public static void startActivityDownOut(Activity ac) {
		ac.overridePendingTransition(R.anim.alpha_dark, R.anim.push_down_out);
	}
	public static void startActivityLeftIn(Activity ac) {
		ac.overridePendingTransition(R.anim.activity_in_from_left, R.anim.alpha_dark);
	}
	public static void startActivityLeftInRightOut(Activity ac) {
		ac.overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
	}
	public static void startActivityLeftOut(Activity ac) {
		ac.overridePendingTransition(R.anim.alpha_dark, R.anim.activity_out_to_left);
	}
	public static void startActivityRightIn(Activity ac) {
		ac.overridePendingTransition(R.anim.activity_in_from_right, R.anim.alpha_dark);
	}
	public static void startActivityRightInLeftOut(Activity ac) {
		ac.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
	}
	public static void startActivityRightOut(Activity ac) {
		ac.overridePendingTransition(R.anim.alpha_dark, R.anim.activity_out_to_right);
	}
	public static void startActivityUpIn(Activity ac) {
		ac.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_dark);
	}
	public static void startActivityUpInDownOut(Activity ac) {
		ac.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
	}
	public static void startActivityUpOut(Activity ac) {
		ac.overridePendingTransition(R.anim.alpha_dark, R.anim.push_up_out);
	}
}
