/*
 * Builds a dialog-width block with a question line showing ratingDetails' feedback label and,
 * below it, a comment box prefilled with ratingDetails' comments. Each edit in the box writes the
 * box's full text back through setComments, so once typing starts the RatingDetails passed to the
 * constructor holds the current comment. That RatingDetails must not be null, since both builders
 * read it directly. The comment box is placed below the question by the question's id, so both
 * views must stay in the same parent.
 */
package com.quadavan.activity.ratings.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.ratings.RatingStyler;
import com.quadavan.activity.ratings.pojos.RatingDetails;
import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.EditTextOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceConfigUtil;

/**
 * Shows the feedback label as a question and a comment box whose text is written back into the
 * shared RatingDetails.
 */
public class BKRatingFeedbackView extends RelativeLayout {
    private RatingDetails ratingDetails = null;
    private ScreenDimensions dimensions = null;

    public BKRatingFeedbackView(Context context, RatingDetails ratingDetails) {
        super(context);
        this.ratingDetails = ratingDetails;
        // This ScreenDimensions supplies the padding and text sizes that both builders use.
        this.dimensions = new ScreenDimensions(context);
        addView(buildContentLayout());
    }

    private View buildContentLayout() {
        RelativeLayout contentLayout = new RelativeLayout(getContext());
        new RatingStyler(getContext()).getLayoutHeight();
        // The block is as wide as getDialogSize whatever isFullscreenLayout says, and its height
        // wraps the question and the comment box.
        LayoutParams contentParams = new LayoutParams(getDialogSize(true, getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(buildHeaderView());
        contentLayout.addView(buildCommentInput());
        contentLayout.setLayoutParams(contentParams);
        return contentLayout;
    }

    private TextView buildHeaderView() {
        TextView questionView = new TextViewOpenSansRegular(getContext());
        LayoutParams questionParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        questionView.setPadding(dimensions.getPaddingSize(), dimensions.getPaddingSize(), dimensions.getPaddingSize(),
                dimensions.getPaddingSize());
        questionView.setId(R.id.RATING_ID_HEADER_VIEW);
        questionView.setEllipsize(TextUtils.TruncateAt.END);
        // Long labels stop at four lines and end in an ellipsis.
        questionView.setMaxLines(4);
        questionView.setTextSize(dimensions.getTitleTextSize());
        questionView.setTextColor(Color.parseColor("#717171"));
        questionView.setGravity(Gravity.CENTER);
        questionView.setLayoutParams(questionParams);

        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(questionView, BKActivityTypes.ACTIVITY_RATINGS,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_HEADER_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        questionView.setText(ratingDetails.getFeedbackLabel());
        return questionView;
    }

    private EditText buildCommentInput() {
        LayoutParams commentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        commentParams.addRule(RelativeLayout.BELOW, R.id.RATING_ID_HEADER_VIEW);
        commentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RatingStyler styler = new RatingStyler(getContext());
        // The box has a fixed height from RatingStyler, and a fifth of that height is used for
        // both the top and bottom margins. For example, a height of 250 gives margins of 50, with
        // side margins fixed at 20.
        int layoutHeight = styler.getEditTextHeight();
        int margin = layoutHeight / 5;
        commentParams.setMargins(20, margin, 20, margin);
        EditText commentEditBox = new EditTextOpenSansRegular(getContext());
        commentEditBox.setMinHeight(layoutHeight);
        commentEditBox.setMaxHeight(layoutHeight);
        commentEditBox.setTextSize(dimensions.getBodyTextSize());
        commentEditBox.setHint("Type your comments here... ");
        commentEditBox.setGravity(Gravity.CENTER);
        commentEditBox.setCursorVisible(true);
        commentEditBox.setPadding(10, 10, 5, 0);
        commentEditBox.setLayoutParams(commentParams);
        commentEditBox.setHintTextColor(Color.parseColor("#B1B1B1"));
        commentEditBox.setTextColor(Color.parseColor("#717171"));
        // The stored comments are loaded before the watcher is attached, so this first fill does
        // not write back into ratingDetails.
        commentEditBox.setText(ratingDetails.getComments());
        commentEditBox.setBackgroundColor(Color.parseColor("#F4F4F4"));
        commentEditBox.setBackgroundResource(R.drawable.rounded_corners_edittext);
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForEditText(commentEditBox, BKActivityTypes.ACTIVITY_RATINGS,
                    BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_RATING_EDIT_TEXT);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        commentEditBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Runs on every change and stores the box's whole text, not just the changed part.
                // The other two callbacks do nothing.
                ratingDetails.setComments(sequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return commentEditBox;
    }

    /**
     * Uses the same fractions as BKRatingActivityLayout.getDialogSize: 80% or 60% of the width and
     * 35% or 60% of the height. For example, a 1920-pixel-wide landscape display gives 1152. A
     * missing window service yields 0.
     */
    public static int getDialogSize(boolean width, Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }

        if (width) {
            if (DeviceConfigUtil.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                return (int) (displayMetrics.widthPixels * 0.8);
            } else {
                return (int) (displayMetrics.widthPixels * 0.60);
            }
        } else {
            if (DeviceConfigUtil.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                return (int) (displayMetrics.heightPixels * 0.35);
            } else {
                return (int) (displayMetrics.heightPixels * 0.6);
            }
        }
    }

}
