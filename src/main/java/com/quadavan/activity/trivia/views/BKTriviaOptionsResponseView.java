/*
 * Lays out one trivia question screen: a question block next to a GridView of answer rows driven
 * by a TriviaOptionsAdapter. The question block is an image above the question text for
 * image-based types, otherwise text only. In portrait the two blocks stack vertically; in
 * landscape they sit side by side with weight 1 each out of a weight sum of 2. The question image
 * loads from the inbox files on a BitmapLoadTask and is kept in the bitmap field, so later
 * createImageView calls reuse it. resetOptions and refreshOptions forward to the adapter, which
 * the constructor's createLayout call creates.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activity.trivia.DisplayUtils;
import com.quadavan.activity.trivia.TriviaTypes;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activity.trivia.pojos.TriviaSlide;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.inbox.InboxManager;
import com.quadavan.utils.BitmapScaler;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.ImageFileLoader;

import java.io.File;

@SuppressWarnings("deprecation")
public class BKTriviaOptionsResponseView extends LinearLayout {

	private final TriviaSlide question;
	private final OptionSelectedCallback callback;
	private final ScreenDimensions sizeHelper;
	private final TriviaQuestion trivia;
	/**
	 * Set by createOptionsGrid during construction; resetOptions and refreshOptions check for null
	 * before using it.
	 */
	private TriviaOptionsAdapter adapter;
	/**
	 * Decoded question image, shared between createImageView and the load task; once it is set,
	 * new image views show it without another load.
	 */
	private Bitmap bitmap;
	private final ActivityController activityController;

	public BKTriviaOptionsResponseView(final Context context, final TriviaSlide question,
			final OptionSelectedCallback callback, final TriviaQuestion trivia, final ActivityController activityController) {
		super(context);
		this.question = question;
		this.callback = callback;
		sizeHelper = new ScreenDimensions(context);
		this.trivia = trivia;
		this.activityController = activityController;
		addView(createLayout());
	}

	public LinearLayout createLayout() {
		final LinearLayout container = new LinearLayout(getContext());
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			container.setOrientation(LinearLayout.VERTICAL);
		} else {
			container.setOrientation(LinearLayout.HORIZONTAL);
			container.setWeightSum(2);
		}
		params.gravity = Gravity.CENTER_VERTICAL;
		// This replaces the CENTER_VERTICAL value set just above, so the container's gravity ends
		// as CENTER_HORIZONTAL.
		params.gravity = Gravity.CENTER_HORIZONTAL;
		final LinearLayout queAndOptions = new LinearLayout(getContext());
		queAndOptions.setOrientation(LinearLayout.VERTICAL);
		LayoutParams questionParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			questionParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			questionParams.weight = 1;
			queAndOptions.setGravity(Gravity.CENTER);
		}
		queAndOptions.setLayoutParams(questionParams);

		// Image question types add the image first, so it sits above the question text.
		if (question.getTriviaType().getValue() == TriviaTypes.QuestionType.Q_IMAGE_BASED_QUESTION.getValue()
				|| question.getTriviaType().getValue() == TriviaTypes.QuestionType.Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER.getValue()) {
			queAndOptions.addView(createImageView());
			queAndOptions.addView(createQuestionText());
		} else {
			queAndOptions.addView(createQuestionText());
		}
		container.addView(queAndOptions);
		container.addView(createOptionsGrid());
		container.setLayoutParams(params);
		return container;
	}

	public TextView createQuestionText() {
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Converts 5 dp to pixels for the current density; the result is truncated to int for the
		// margins.
		final float margin = DisplayUtils.dpToPx(5, getContext());
		params.setMargins((int) margin, 0, (int) margin, 0);
		final TextView questionText = new TextViewOpenSansRegular(getContext());
		questionText.setGravity(Gravity.CENTER);
		questionText.setTextSize(new ScreenDimensions(getContext()).getTitleTextSize());
		questionText.setTextColor(Color.parseColor("#000000"));
		questionText.setTypeface(Typeface.DEFAULT);
		// With the scrolling movement method, text longer than three lines scrolls inside the view
		// instead of growing it.
		questionText.setMaxLines(3);
		questionText.setMovementMethod(new ScrollingMovementMethod());
		questionText.setLayoutParams(params);
		// Preferences are applied after the defaults, so any property they set overrides them; the
		// question text itself is set last.
		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setPreferencesForTextView(questionText, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
		}
		questionText.setText(question.getSubtitle());
		return questionText;
	}

	public ImageView createImageView() {
		final Context context = getContext();
		// Uses a fixed 100 dp height across the full width; FIT_XY stretches the image to fill it
		// without keeping the aspect ratio.
		final LayoutParams imageLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) DisplayUtils.dpToPx(100, context));
		imageLayoutParams.setMargins(20, 0, 20, 0);
		final ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(imageLayoutParams);
		// The path is the inbox folder for the activity id with its dash suffix trimmed, followed
		// by the question's image file name.
		final String filePath = InboxManager.getInboxFilePath(context,
				InboxManager.trimDashSuffix(activityController.getActivityId())) + File.separator + question.getQuestionImage();
		// Only the first build reads from disk; the task fills the bitmap field, and later calls
		// show the kept bitmap at once.
		if (bitmap == null) {
			new BitmapLoadTask(filePath, imageView).execute();
		} else {
			showBitmap(imageView, true);
		}
		return imageView;
	}

	/**
	 * When isCached is true, the field is shown as is. When false, the bitmap is a fresh decode:
	 * it is first scaled to fit the screen and stored back, so later cached displays get the
	 * scaled copy.
	 */
	private void showBitmap(final ImageView imageView, final boolean isCached) {
		if (isCached) {
			imageView.setImageBitmap(bitmap);
		} else {
			final Point point = new Point();
			((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
			final int width = point.x;
			final int height = point.y;
			if (bitmap != null) {
				// Scale down images larger than the screen
				if (bitmap.getWidth() > width || bitmap.getHeight() > height) {
					// Scaling runs when either side exceeds the screen size. For example, a
					// 2000x1000 image on a 1080x1920 screen is too wide and is fitted by
					// BitmapScaler in FIT mode.
					bitmap = BitmapScaler.scaleBitmap(bitmap, width, height, BitmapScaler.ScaleMode.FIT);
				}
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	public View createOptionsGrid() {
		final GridView options = new GridView(getContext());
		// Types whose answers contain images use two columns, and all other types use one. This
		// matches the image-row or text-row choice the adapter makes for the same types.
		if ((question.getTriviaType().getValue() == TriviaTypes.QuestionType.Q_ANSWER_CONTAINS_IMAGE.getValue())
				|| (question.getTriviaType().getValue() == TriviaTypes.QuestionType.Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER
						.getValue())) {
			options.setNumColumns(2);
		} else {
			options.setNumColumns(1);
		}
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape the grid takes the second half of the horizontal container.
			params.weight = 1;
		}
		options.setLayoutParams(params);
		options.setScrollbarFadingEnabled(false);
		options.setOverScrollMode(OVER_SCROLL_NEVER);
		options.setVerticalScrollBarEnabled(false);
		adapter = new TriviaOptionsAdapter(question, callback, trivia,activityController);
		options.setAdapter(adapter);
		// Reward users get side padding equal to the item spacing from ScreenDimensions.
		if (trivia.isRewardUser()) {
			final int spacing = sizeHelper.getItemSpacing();
			options.setPadding(spacing, 0, spacing, 0);
		}
		return options;
	}

	/**
	 * Locks the question if it has been answered and redraws the rows; after that, row taps are
	 * ignored and result colours show.
	 */
	public void resetOptions() {
		if (adapter != null) {
			adapter.reset();
		}
	}

	/**
	 * Redraws every row from the current checked and selected state of its option.
	 */
	public void refreshOptions() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Decodes the question image off the UI thread and passes it to showBitmap back on the UI
	 * thread.
	 */
	class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
		private String imagePath;
		private final ImageView imageView;

		BitmapLoadTask(final String imagePath, final ImageView imageView) {
			this.imagePath = imagePath;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(final Void... params) {
			try {
				// Skips the decode if the field was filled before the task ran.
				if (BKTriviaOptionsResponseView.this.bitmap == null) {
					return ImageFileLoader.loadBitmap(getContext(), imagePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (bitmap == null) {
				return;
			}
			// Stored before showBitmap because showBitmap reads and rescales the field, not this
			// parameter.
			BKTriviaOptionsResponseView.this.bitmap = bitmap;
			showBitmap(imageView, false);
		}
	}
}
