/*
 * Lists editor tool names as strings taken from the a_3 enum constants, with each array fixing its
 * own display order rather than the enum's declaration order.
 */
package com.aviary.android.feather.library.a;

public final class a_2
{
	public enum a_3
	{
		SHARPNESS, BRIGHTNESS, CONTRAST, SATURATION, EFFECTS, RED_EYE, CROP, WHITEN, DRAWING, STICKERS, TEXT, BLEMISH, MEME, ADJUST, ENHANCE, COLORTEMP
	}
	
	public static String[] getAllFilters()
	{
		// Holds all 16 enum constants, each exactly once.
		return new String[]{
			a_3.ENHANCE.name(),
			a_3.EFFECTS.name(),
			a_3.STICKERS.name(),
			a_3.ADJUST.name(),
			a_3.CROP.name(),
			a_3.BRIGHTNESS.name(),
			a_3.COLORTEMP.name(),
			a_3.CONTRAST.name(),
			a_3.SATURATION.name(),
			a_3.SHARPNESS.name(),
			a_3.DRAWING.name(),
			a_3.TEXT.name(),
			a_3.MEME.name(),
			a_3.RED_EYE.name(),
			a_3.WHITEN.name(),
			a_3.BLEMISH.name(),	
			};
	}
	
	public static String[] getDefaultFilters()
	{
		// Same order as getAllFilters but without MEME, so 15 names instead of 16.
		return new String[]{
			a_3.ENHANCE.name(),
			a_3.EFFECTS.name(),
			a_3.STICKERS.name(),
			a_3.ADJUST.name(),
			a_3.CROP.name(),
			a_3.BRIGHTNESS.name(),
			a_3.COLORTEMP.name(),
			a_3.CONTRAST.name(),
			a_3.SATURATION.name(),
			a_3.SHARPNESS.name(),
			a_3.DRAWING.name(),
			a_3.TEXT.name(),
			a_3.RED_EYE.name(),
			a_3.WHITEN.name(),
			a_3.BLEMISH.name(),	
			};
	}
}
