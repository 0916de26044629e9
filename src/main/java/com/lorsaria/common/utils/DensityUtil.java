/*
 * Scales dp by the display density and rounds: 3 dp at density 2.75 is 8.25 + 0.5, which truncates
 * to 8 px.
 */
package com.lorsaria.common.utils;

import android.content.Context;

public class DensityUtil {

	/**
	 * Converts dp to pixels for the screen density, rounded to the nearest pixel.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
