/*
 * Maps the screen's density bucket to fixed integer sizes for spacing, icons, header padding,
 * title and subtitle text, and margins. Each getter reads densityDpi afresh on every call. The
 * constructor also records the screen width in pixels. The context must be an Activity, since the
 * constructor casts it to reach the window manager.
 */
package com.quadavan.inbox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

public class DisplayHelper {

	private final Context context;
	private final int screenWidth;

	/**
	 * Constructor which finds the screen width
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public DisplayHelper(Context context) {
		this.context = context;
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		this.screenWidth = size.x;

	}

	/**
	 * Returns the appropriate item spacing to be used based on density
	 */
	public int getItemSpacing() {
		// Cases match densityDpi exactly, so values between buckets take the default: 420 dpi
		// gives 10 here, while 320 (XHIGH) gives 20.
		int density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density) {
			case DisplayMetrics.DENSITY_LOW:
			case DisplayMetrics.DENSITY_MEDIUM:
				return 5;
			case DisplayMetrics.DENSITY_HIGH:
				return 10;
			case DisplayMetrics.DENSITY_XHIGH:
			case DisplayMetrics.DENSITY_XXHIGH:
				return 20;
			default:
				return 10;
		}
	}

	/**
	 * Returns the appropriate icon size to be used based on density
	 */
	public int getIconSize() {
		int density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density) {
			case DisplayMetrics.DENSITY_LOW:
			case DisplayMetrics.DENSITY_MEDIUM:
				return 8;
			case DisplayMetrics.DENSITY_HIGH:
				return 10;
			case DisplayMetrics.DENSITY_XHIGH:
			case DisplayMetrics.DENSITY_XXHIGH:
				return 20;
			default:
				return 10;
		}
	}

	/**
	 * Header padding
	 */
	public int getHeaderPadding() {
		// Only low and medium densities get 5; every other value, listed or not, gets 10.
		int density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density) {
			case DisplayMetrics.DENSITY_LOW:
			case DisplayMetrics.DENSITY_MEDIUM:
				return 5;
		}
		return 10;
	}

	/**
	 * Title textsize
	 */
	public int getTitleSize() {
		// Low or medium gives 14 and high gives 16; any other density, XHIGH and above included,
		// gives 10.
		int density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density) {
			case DisplayMetrics.DENSITY_LOW:
			case DisplayMetrics.DENSITY_MEDIUM:
				return 14;
			case DisplayMetrics.DENSITY_HIGH:
				return 16;
		}
		return 10;
	}

	/**
	 * Subtitle text size
	 */
	public int getSubtitleSize() {
		int density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density) {
			case DisplayMetrics.DENSITY_LOW:
			case DisplayMetrics.DENSITY_MEDIUM:
				return 12;
			case DisplayMetrics.DENSITY_HIGH:
				return 16;
		}
		return 10;
	}

	/**
	 * Returns the appropriate margin size to be used based on density
	 */
	public int getMarginSize() {
		// Low and medium give 10; HIGH, XHIGH and XXHIGH give 20; unlisted densities give 10.
		int density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density) {
			case DisplayMetrics.DENSITY_LOW:
			case DisplayMetrics.DENSITY_MEDIUM:
				return 10;
			case DisplayMetrics.DENSITY_HIGH:
			case DisplayMetrics.DENSITY_XHIGH:
			case DisplayMetrics.DENSITY_XXHIGH:
				return 20;
			default:
				return 10;
		}
	}

}
