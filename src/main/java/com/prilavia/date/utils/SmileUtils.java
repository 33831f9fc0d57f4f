/*
 * Maps smiley text codes to drawable resources and shows them inline. A static initializer fills
 * one map from the DRAWABLES array, so index i becomes the key "[ee_" + (i + 1) + "]"; the codes
 * match the ee_N constants only while the array keeps the order ee_1..ee_31. getSmiledText finds
 * every "[ee_digits]" token with a regex and puts an image only on the tokens that are in the map.
 * containsKey checks a code against the same map.
 */
package com.prilavia.date.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.prilavia.date.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat smileys. Each ee_N constant is the text code sent in a message ("[ee_N]"); the chat
 * screen finds it by the field name of the tapped icon. getSmiledText shows the codes as the
 * drawables ee_1..ee_31.
 */
public class SmileUtils {

	public static final String ee_1 = "[ee_1]";
	public static final String ee_2 = "[ee_2]";
	public static final String ee_3 = "[ee_3]";
	public static final String ee_4 = "[ee_4]";
	public static final String ee_5 = "[ee_5]";
	public static final String ee_6 = "[ee_6]";
	public static final String ee_7 = "[ee_7]";
	public static final String ee_8 = "[ee_8]";
	public static final String ee_9 = "[ee_9]";
	public static final String ee_10 = "[ee_10]";
	public static final String ee_11 = "[ee_11]";
	public static final String ee_12 = "[ee_12]";
	public static final String ee_13 = "[ee_13]";
	public static final String ee_14 = "[ee_14]";
	public static final String ee_15 = "[ee_15]";
	public static final String ee_16 = "[ee_16]";
	public static final String ee_17 = "[ee_17]";
	public static final String ee_18 = "[ee_18]";
	public static final String ee_19 = "[ee_19]";
	public static final String ee_20 = "[ee_20]";
	public static final String ee_21 = "[ee_21]";
	public static final String ee_22 = "[ee_22]";
	public static final String ee_23 = "[ee_23]";
	public static final String ee_24 = "[ee_24]";
	public static final String ee_25 = "[ee_25]";
	public static final String ee_26 = "[ee_26]";
	public static final String ee_27 = "[ee_27]";
	public static final String ee_28 = "[ee_28]";
	public static final String ee_29 = "[ee_29]";
	public static final String ee_30 = "[ee_30]";
	public static final String ee_31 = "[ee_31]";

	/**
	 * Order matters: index 0 becomes "[ee_1]", so inserting or reordering an entry moves every
	 * later code to a different image.
	 */
	private static final int[] DRAWABLES = {
			R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4, R.drawable.ee_5, R.drawable.ee_6,
			R.drawable.ee_7, R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10, R.drawable.ee_11, R.drawable.ee_12,
			R.drawable.ee_13, R.drawable.ee_14, R.drawable.ee_15, R.drawable.ee_16, R.drawable.ee_17, R.drawable.ee_18,
			R.drawable.ee_19, R.drawable.ee_20, R.drawable.ee_21, R.drawable.ee_22, R.drawable.ee_23, R.drawable.ee_24,
			R.drawable.ee_25, R.drawable.ee_26, R.drawable.ee_27, R.drawable.ee_28, R.drawable.ee_29, R.drawable.ee_30,
			R.drawable.ee_31
	};

	/**
	 * Matches any number, such as "[ee_99]"; the map lookup drops unknown numbers and leaves their
	 * text as it is.
	 */
	private static final Pattern CODE = Pattern.compile("\\[ee_\\d+\\]");

	private static final Map<String, Integer> emoticons = new HashMap<String, Integer>();

	static {
		for (int i = 0; i < DRAWABLES.length; i++) {
			// For example, i = 4 gives the key "[ee_5]" for R.drawable.ee_5.
			emoticons.put("[ee_" + (i + 1) + "]", DRAWABLES[i]);
		}
	}

	/**
	 * Returns the text with every known smiley code shown as its image.
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		// The spans go on this Spannable, so the caller must show the returned value rather than
		// its own text.
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		Matcher matcher = CODE.matcher(text);
		while (matcher.find()) {
			Integer drawable = emoticons.get(matcher.group());
			if (drawable != null) {
				// The match covers the whole code: "hi[ee_2]" puts the image over characters 2 to
				// 8, replacing the seven code characters on screen.
				spannable.setSpan(new ImageSpan(context, drawable), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	public static boolean containsKey(String key) {
		// True only for the exact bracketed code, so "[ee_1]" matches but "ee_1" does not.
		return emoticons.containsKey(key);
	}
}
