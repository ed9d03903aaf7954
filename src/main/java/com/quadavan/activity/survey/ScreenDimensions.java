/*
 * Turns the device's screen density and size class into fixed integer sizes for text, spacing,
 * margins and other survey UI measures. Each getter reads densityDpi or the screen layout from the
 * held context at the moment it is called, then maps that value through a switch table. Only exact
 * bucket values match a case, so any other density, such as 213 or 640, takes the default branch.
 * The header, title and body text getters, getInnerSpacing, getLayoutSizeLarge and
 * getStartPaddingDp first test for a large screen and choose between two tables. Only the screen
 * width is captured once, in the constructor.
 */
package com.quadavan.activity.survey;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenDimensions
{
	/**
	 * Kept for the object's lifetime. Every instance getter except getScreenWidth queries its
	 * resources again, so a later configuration change shows up in their results.
	 */
	private final Context context;
	/**
	 * Read once at construction and never refreshed, so it keeps that width even if the display
	 * later reports a different one.
	 */
	private final int screenWidth;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public ScreenDimensions(Context context)
	{
		this.context = context;
		// If the window service is unavailable, the metrics are never filled and screenWidth keeps
		// the new DisplayMetrics' default of 0.
		WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		DisplayMetrics metrics = new DisplayMetrics();
		if (windowManager != null)
		{
			windowManager.getDefaultDisplay().getMetrics(metrics);
		}
		screenWidth = metrics.widthPixels;
	}

	/**
	 * Uses the tablet table on large screens and the phone table otherwise; for example, a
	 * normal-size phone at 320 dpi gets 15 and a large tablet at the same density gets 21.
	 */
	public int getHeaderTextSize()
	{
		Configuration config = context.getResources().getConfiguration();
		int size = 0;
		// The mask keeps only the size bits, and the size constants rise from small to
		// extra-large, so >= LARGE accepts both large and extra-large screens.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			size = getHeaderSizeForTablet();
		}
		else
		{
			size = getHeaderSizeForDensity();
		}
		return size;
	}

	/**
	 * Uses the same size test as getHeaderTextSize; at 240 dpi a phone gets 14 and a tablet gets
	 * 20.
	 */
	public int getTitleTextSize()
	{
		Configuration config = context.getResources().getConfiguration();
		int size = 0;
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			size = getTitleSizeForTablet();
		}
		else
		{
			size = getTitleSizeForDensity();
		}
		return size;
	}

	/**
	 * Uses the same size test again; at 480 dpi a phone gets 20 and a tablet gets 29.
	 */
	public int getBodyTextSize()
	{

		Configuration config = context.getResources().getConfiguration();
		int size = 0;
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			size = getBodySizeForTablet();
		}
		else
		{
			size = getBodySizeForDensity();
		}
		return size;
	}

	/**
	 * Phone header sizes: LOW and MEDIUM share 11, and any unlisted density, such as 213, falls to
	 * 18, which is more than the 16 given for XXHIGH.
	 */
	private int getHeaderSizeForDensity()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 11;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 11;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 12;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 15;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			density = 16;
			break;
		default:
			density = 18;
			break;
		}
		return density;
	}

	/**
	 * Tablet header sizes: XXHIGH has no case here, so a 480 dpi tablet falls to the default 23.
	 */
	private int getHeaderSizeForTablet()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 18;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 18;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 19;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 21;
			break;
		default:
			density = 23;
			break;
		}
		return density;
	}

	/**
	 * Phone title sizes run from 12 to 18 across the listed buckets, and anything else gets 20.
	 */
	private int getTitleSizeForDensity()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 12;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 12;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 14;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 17;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			density = 18;
			break;
		default:
			density = 20;
			break;
		}
		return density;
	}

	/**
	 * Tablet title sizes sit a few steps above the phone values; for example, XHIGH gives 23
	 * against the phone's 17.
	 */
	private int getTitleSizeForTablet()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 19;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 19;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 20;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 23;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			density = 25;
			break;
		default:
			density = 27;
			break;
		}
		return density;
	}

	/**
	 * Phone body sizes stay exactly two above the phone title size in every branch; for example,
	 * HIGH gives 16 against 14.
	 */
	private int getBodySizeForDensity()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 14;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 14;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 16;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 19;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			density = 20;
			break;
		default:
			density = 22;
			break;
		}
		return density;
	}

	/**
	 * Tablet body sizes stay exactly four above the tablet title size in every branch; for
	 * example, XHIGH gives 27 against 23.
	 */
	private int getBodySizeForTablet()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 23;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 23;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 24;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 27;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			density = 29;
			break;
		default:
			density = 31;
			break;
		}
		return density;
	}

	/**
	 * Uses density only, with no screen-size test. XXHIGH is not listed, so 480 dpi returns the
	 * default 22.
	 */
	public int getSubtitleTextSize()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 12;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 12;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 14;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 20;
			break;
		default:
			density = 22;
			break;
		}
		return density;
	}

	/**
	 * Has only two values: 15 up to HIGH, and 17 for XHIGH and every other density.
	 */
	public int getIconSize()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 15;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 15;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 15;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 17;
			break;
		default:
			density = 17;
			break;
		}
		return density;
	}

	/**
	 * Static, so it takes a context argument instead of the held one. Unlisted densities give 14,
	 * which is below the 16 returned for XXHIGH.
	 */
	public static int getDensityDimension(Context context)
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 10;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 10;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 10;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 12;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			density = 16;
			break;
		default:
			density = 14;
			break;
		}
		return density;
	}

	/**
	 * Steps from 200 at LOW and MEDIUM to 300 at HIGH and XHIGH, and gives 400 for anything else,
	 * XXHIGH included.
	 */
	public int getTouchTargetSize()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 200;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 200;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 300;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 300;
			break;
		default:
			density = 400;
			break;
		}
		return density;
	}

	/**
	 * Has two values only: 20 for LOW and MEDIUM, and 40 for every other density.
	 */
	public int getPaddingSize()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 20;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 20;
			break;
		default:
			density = 40;
			break;
		}
		return density;
	}

	/**
	 * Chooses between the large and small spacing tables with the same large-screen test. The two
	 * tables hold identical values, so the result depends only on density.
	 */
	public int getInnerSpacing()
	{
		Configuration config = context.getResources().getConfiguration();

		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			return getSpacingLarge();
		}
		else
		{
			return getSpacingSmall();
		}

	}

	/**
	 * Gives 10 up to MEDIUM, 13 for HIGH and XHIGH, and 15 otherwise.
	 */
	public int getSpacingSmall()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 10;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 10;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 13;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 13;
			break;
		default:
			density = 15;
			break;
		}
		return density;
	}

	/**
	 * Holds the same values as getSpacingSmall.
	 */
	public int getSpacingLarge()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 10;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 10;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 13;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 13;
			break;
		default:
			density = 15;
			break;
		}
		return density;
	}

	/**
	 * Goes 15, 30 and 50 through HIGH, XHIGH and XXHIGH, but unlisted densities drop back to 30,
	 * so 640 dpi gets less than 480 dpi.
	 */
	public int getMarginLarge()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 15;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 15;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 15;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 30;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			density = 50;
			break;
		default:
			density = 30;
			break;
		}
		return density;
	}

	/**
	 * Gives 12 up to HIGH, 17 at XHIGH, and 22 for XXHIGH and anything else.
	 */
	public int getMarginMedium()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 12;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 12;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 12;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 17;
			break;
		default:
			density = 22;
			break;
		}
		return density;
	}

	/**
	 * Gives 10 up to HIGH, 13 at XHIGH, and 15 otherwise.
	 */
	public int getMarginSmall()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 10;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 10;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 10;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 13;
			break;
		default:
			density = 15;
			break;
		}
		return density;
	}

	/**
	 * Gives 20 up to HIGH and 50 above. getShadowSize and getCornerRadius use the same split, with
	 * 10/20 and 20/40.
	 */
	public int getSeparatorSize()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 20;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 20;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 20;
			break;
		default:
			density = 50;
			break;
		}
		return density;
	}

	public int getShadowSize()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 10;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 10;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 10;
			break;
		default:
			density = 20;
			break;
		}
		return density;
	}

	public int getCornerRadius()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 20;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 20;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 20;
			break;
		default:
			density = 40;
			break;
		}
		return density;
	}

	/**
	 * Returns the width captured by the constructor, or 0 if no window service was found.
	 */
	public int getScreenWidth()
	{
		return screenWidth;
	}

	/**
	 * Returns a value from another table depending on screen size: getIconSize on large screens,
	 * getSubtitleTextSize otherwise. For example, 320 dpi gives 17 on a tablet and 20 on a phone.
	 */
	public int getLayoutSizeLarge()
	{
		Configuration config = context.getResources().getConfiguration();
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			return getIconSize();
		}
		else
		{
			return getSubtitleTextSize();
		}
	}

	/**
	 * Extra start padding in dp for option rows. Large screens always get 1. Smaller screens take
	 * theirs from getStartPaddingDpSmall.
	 */
	public int getStartPaddingDp()
	{
		Configuration config = context.getResources().getConfiguration();
		int startPadding;
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			startPadding = 1;
		}
		else
		{
			startPadding = getStartPaddingDpSmall();
		}
		return startPadding;
	}

	/**
	 * The padding falls as density rises: 10 for LOW and MEDIUM, 8 for HIGH, and 1 for XHIGH and
	 * above or any unlisted density.
	 */
	public int getStartPaddingDpSmall()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 10;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 10;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 8;
			break;
		default:
			density = 1;
			break;
		}
		return density;
	}

	/**
	 * Rises through 20, 25 and 30 from HIGH to XXHIGH, and unlisted densities get 35.
	 */
	public int getItemSpacing()
	{
		int density;
		density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = 20;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 20;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 20;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 25;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			density = 30;
			break;
		default:
			density = 35;
			break;
		}
		return density;
	}

}
