/*
 * Sets a view's background to the user's stored wallpaper for the current hour band. Hours 0–5,
 * 6–9, 10–12, 13–17 and 18–23 each read their own path from DateUserPrefs. An empty stored path
 * leaves drawable null, so the background is cleared.
 */
package com.prilavia.date.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.format.Time;
import android.view.View;

import com.prilavia.date.DateUserPrefs;

public class ProfilePageBgUtil {
	
	@TargetApi(16) @SuppressWarnings("deprecation")
	public static void setBackGroundOf(View v, Context ctx) {
		BitmapDrawable drawable = null;
		// setToNow reads the clock in the device's current time zone.
		Time now = new Time();
		now.setToNow(); 
		int hour = now.hour;
		// Example: at 12:30 hour is 12, which fails the first two bands and loads the noon path.
		if (hour>=0 && hour<6)	{
			if(!DateUserPrefs.getUserWallPaperPath_Earlymorning().equals("")){
				drawable = new BitmapDrawable(ctx.getResources(), ImageHelper.getLocalImage(DateUserPrefs.getUserWallPaperPath_Earlymorning()));
			}
		}else if (hour>=6 && hour<10) {
			if(!DateUserPrefs.getUserWallPaperPath_Morning().equals("")){
				drawable = new BitmapDrawable(ctx.getResources(), ImageHelper.getLocalImage(DateUserPrefs.getUserWallPaperPath_Morning()));
			}
		}else if (hour>=10 && hour<13) {
			if(!DateUserPrefs.getUserWallPaperPath_Noon().equals("")){
				drawable = new BitmapDrawable(ctx.getResources(), ImageHelper.getLocalImage(DateUserPrefs.getUserWallPaperPath_Noon()));
			}
		}else if (hour>=13 && hour<18) {
			if(!DateUserPrefs.getUserWallPaperPath_Afternoon().equals("")){
				drawable = new BitmapDrawable(ctx.getResources(), ImageHelper.getLocalImage(DateUserPrefs.getUserWallPaperPath_Afternoon()));
			}
		}else if (hour>=18 && hour<=23) {
			if(!DateUserPrefs.getUserWallPaperPath_Night().equals("")){
				drawable = new BitmapDrawable(ctx.getResources(), ImageHelper.getLocalImage(DateUserPrefs.getUserWallPaperPath_Night()));
			}
		}
		// setBackground exists only from API 16, so older devices fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(drawable);
		} else {
		    v.setBackgroundDrawable(drawable);
		}
	}
}
