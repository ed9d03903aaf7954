/*
 * Renders one trivia option as a grid cell: a square image with a non-clickable checkbox centred
 * over it, inside a tappable layout that toggles the option through the adapter until the question
 * is answered. The view tree is built once in the constructor, and bindOption then points the row
 * at an option and fills the image from a bitmap cache keyed by file path. A missing image is read
 * by BitmapLoadTask off the main thread; the row tags itself with the path so the finished task
 * can find each row still waiting for it. updateBackground colours the cell from the option's
 * checked and selected flags.
 */
package com.quadavan.activity.trivia.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activity.trivia.DisplayUtils;
import com.quadavan.activity.trivia.pojos.TriviaOption;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activity.trivia.pojos.TriviaSlide;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.inbox.InboxManager;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.CheckBoxDrawableFactory;
import com.quadavan.utils.ImageFileLoader;

import java.io.File;
import java.util.HashMap;

public class BKTriviaOptionsResponseImageRow extends LinearLayout {
	private final ScreenDimensions scaler;
	private final TriviaQuestion trivia;
	private LinearLayout rootLayout;
	private final TriviaOptionsAdapter adapter;
	private final ActivityController activityController;
	private CheckBox checkBox;
	/**
	 * Replaced by bindOption; the click handler and updateBackground read whichever option is
	 * current.
	 */
	private TriviaOption option;

	/**
	 * Created in getOptionsRow during construction; the loaded bitmap goes into its background,
	 * not its image drawable.
	 */
	private ImageView imageView;

	public BKTriviaOptionsResponseImageRow(Context context, TriviaOptionsAdapter adapter, TriviaSlide slide,
			TriviaOption option, TriviaQuestion trivia, ActivityController activityController) {
		super(context);
		this.adapter = adapter;
		this.option = option;
		this.trivia = trivia;
		this.activityController = activityController;
		// scaler, option and trivia are set before createRootLayout, which reads them while
		// building the row.
		this.scaler = new ScreenDimensions(context);
		addView(createRootLayout());
	}

	class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

		private String filePath;
		private String cacheKey;
		private HashMap<String, Bitmap> bitmapCache;

		BitmapLoadTask(String filePath, String cacheKey, HashMap<String, Bitmap> bitmapCache) {
			this.filePath = filePath;
			this.cacheKey = cacheKey;
			this.bitmapCache = bitmapCache;
			// Mark the key as pending so the image is not loaded twice
			bitmapCache.put(cacheKey, null);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Runs on a background thread; any exception while reading the file is printed and
			// becomes a null result.
			return loadBitmap(params);
		}

		protected Bitmap loadBitmap(Void... params) {
			try {
				return ImageFileLoader.loadBitmap(imageView.getContext(), filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			onBitmapReady(result);
		}

		protected void onBitmapReady(final Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// After a failed load the cache keeps the null placeholder, so bindOption sees the key
			// as present and starts no new load for that path.
			if (bitmap == null) {
				return;
			}
			bitmapCache.put(cacheKey, bitmap);
			// The bitmap goes to every row on screen still bound to this image, including rows
			// that found it loading; a row since rebound to another option keeps its own.
			View row;
			// Each match's tag is cleared before it is handled; otherwise findViewWithTag would
			// keep returning the same row and the loop would not end. Every match is cast to this
			// class, so the path tag belongs only on these rows.
			while ((row = ((Activity) getContext()).getWindow().getDecorView().findViewWithTag(cacheKey)) != null) {
				row.setTag(null);
				((BKTriviaOptionsResponseImageRow) row).setBitmapToImageView(bitmap);
			}
		}

	}

	/**
	 * A background fills the view bounds; setBackground exists from Jelly Bean, older releases use
	 * setBackgroundDrawable.
	 */
	private void setBitmapToImageView(Bitmap bitmap) {
		Drawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			imageView.setBackground(drawable);
		} else {
			imageView.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Rebinds a reused row. The path is the inbox folder for the activity id with its dash suffix
	 * trimmed, plus File.separator and the option's image name, and it becomes the row's tag
	 * before any load starts so a running task can match this row.
	 */
	public void bindOption(TriviaOption option, HashMap<String, Bitmap> bitmapCache) {
		this.option = option;
		boolean isChecked = option.isChecked();
		checkBox.setChecked(isChecked);
		checkBox.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);

		String filePath = InboxManager.getInboxFilePath(imageView.getContext(),
				InboxManager.trimDashSuffix(activityController.getActivityId())) + File.separator + option.getOptionImage();
		setTag(filePath);
		// Clears the previous option's image so a recycled row shows nothing until its own bitmap
		// is ready.
		imageView.setBackgroundResource(0);
		// A key mapped to null means a load is running or has failed; the row then waits to be
		// found by tag instead of starting a second load.
		if (bitmapCache.containsKey(filePath)) {
			Bitmap bitmap = bitmapCache.get(filePath);
			if (bitmap != null) {
				setBitmapToImageView(bitmap);
			}
		} else {
			new BitmapLoadTask(filePath, filePath, bitmapCache).execute();
		}

	}

	/**
	 * Colours come from wrongAnswerFontColor and title, which must hold parsable colour strings.
	 * Selected is applied after checked, so it wins when both are set.
	 */
	public void updateBackground() {
		// Reset first so a row rebound from a checked or selected option loses the old colour.
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		if (option.isChecked()) {
			rootLayout.setBackgroundColor(Color.parseColor(trivia.getWrongAnswerFontColor()));
		}
		if (option.isSelected()) {
			rootLayout.setBackgroundColor(Color.parseColor(trivia.getTitle()));
		}
	}

	public void recycle() {
	}

	public void setIndex(int index) {
		// The index goes on rootLayout, not the row, so it does not clash with the path tag the
		// bitmap task searches for.
		rootLayout.setTag(index);
	}

	public LinearLayout createRootLayout() {
		rootLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(lpParams);

		LinearLayout clickableLayout = createClickableLayout();
		rootLayout.addView(clickableLayout);
		return rootLayout;
	}

	public LinearLayout createClickableLayout() {
		LinearLayout clickableLayout = new LinearLayout(getContext());
		clickableLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		clickableLayout.addView(getOptionsRow());
		clickableLayout.setLayoutParams(lpParams);
		clickableLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		clickableLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored once the question is answered; the logged value is the negated
				// state, which is the state set next.
				if (!adapter.getQuestion().isAnswered()) {
					BKUtilLogger.showDebugLog("bk_test",
							" checkbox isChecked after click ==" + !option.isChecked());
					option.setChecked(!option.isChecked());
					adapter.selectOption(option);
				}
			}
		});
		return clickableLayout;
	}

	private StateListDrawable createCheckBoxDrawable() {
		return CheckBoxDrawableFactory.createCheckBoxDrawable(getContext(), false,
				BKActivityTypes.ACTIVITY_TRIVIA);
	}

	public View getOptionsRow() {
		final Context context = getContext();
		LinearLayout rowLayout = new LinearLayout(context);
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		rowLayout.setOrientation(LinearLayout.VERTICAL);
		rowLayout.setLayoutParams(rowParams);
		float density = getResources().getDisplayMetrics().density;
		RelativeLayout optionsLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);

		int verticalMargin = (int) DisplayUtils.dpToPx((2), context);
		// Side margins are raw pixels, 30 or 40 in full screen, while the vertical margin is
		// converted from 2 dp.
		int sideMargin = 30;
		if (trivia.isFullScreen()) {
			sideMargin = 40;
		}
		layoutParams.setMargins(sideMargin, verticalMargin, sideMargin, verticalMargin);

		optionsLayout.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams checkBoxLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		checkBoxLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		checkBoxLayoutParams.setMargins(10, 0, 10, 0);

		checkBox = new CheckBox(context);
		// Not clickable, so taps reach clickableLayout's listener, which toggles the option.
		checkBox.setClickable(false);

		checkBox.setLayoutParams(checkBoxLayoutParams);
		checkBox.setGravity(Gravity.CENTER);
		checkBox.setChecked(option.isChecked());
		checkBox.setTextColor(Color.BLACK);
		checkBox.setButtonDrawable(createCheckBoxDrawable());

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		int availableWidth = BKActivityLayout.getFullScreenDimension(true, context);

		int orientation = context.getResources().getConfiguration().orientation;
		// Portrait splits the available width into two columns, landscape the screen width into
		// four; the image is a column minus both side margins. With 1080 px available in portrait,
		// not full screen: 1080 / 2 = 540, minus 60 = 480 px square.
		int colWidth = availableWidth / 2;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			colWidth = scaler.getScreenWidth() / 4;
		}

		int imageSize = colWidth - sideMargin * 2;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			params.addRule(RelativeLayout.ALIGN_PARENT_START);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		params.setMargins(20, 20, 20, 20);
		imageView.setLayoutParams(params);

		imageView.setPadding(scaler.getInnerSpacing(), scaler.getInnerSpacing(), scaler.getInnerSpacing(),
				scaler.getInnerSpacing());
		optionsLayout.addView(imageView);
		// Added after the image and centred in the same parent, so the checkbox is drawn over the
		// middle of the image.
		optionsLayout.addView(checkBox);
		rowLayout.addView(optionsLayout);

		return rowLayout;
	}
}
