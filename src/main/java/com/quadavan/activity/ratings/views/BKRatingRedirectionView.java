/*
 * Shows ratingDetails' redirection text, centered and padded, inside a container. In dialog mode
 * RatingStyler fixes the container's height, and at full screen the container wraps the text. The
 * view also acts as a View.OnClickListener: it forwards a clicked view to the
 * RedirectionButtonListener given at construction and picks the callback by the view's id.
 */
package com.quadavan.activity.ratings.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.ratings.RatingStyler;
import com.quadavan.activity.ratings.pojos.RatingDetails;
import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;
import com.quadavan.utils.BKUtilLogger;

/**
 * <p>
 * This class is used to display Redirection view
 * </p>
 *
 */
public class BKRatingRedirectionView extends RelativeLayout implements View.OnClickListener {

    private final RatingDetails ratingDetails;
    private final ScreenDimensions dimensions;
    private final RedirectionButtonListener clickListener;

    /**
     * ratingDetails must be non-null, because the container and text builders read it during
     * construction.
     */
    public BKRatingRedirectionView(Context context, RedirectionButtonListener clickListener, RatingDetails ratingDetails) {
        super(context);
        this.ratingDetails = ratingDetails;
        dimensions = new ScreenDimensions(getContext());
        this.clickListener = clickListener;
        addView(getRedirectionView());
    }

    private View getRedirectionView() {
        RelativeLayout redirectionLayout = new RelativeLayout(getContext());
        RatingStyler styler = new RatingStyler(getContext());
        int layoutHeight = styler.getLayoutHeight();
        LayoutParams containerParams = null;
        // In dialog mode the height is fixed by RatingStyler; at full screen it wraps the text.
        if (!ratingDetails.isFullscreenLayout()) {
            containerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight);
        } else {
            containerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        redirectionLayout.setLayoutParams(containerParams);
        redirectionLayout.setId(R.id.RATING_REDIRECTION_VIEW);
        redirectionLayout.addView(buildRedirectionText());
        return redirectionLayout;
    }

    private View buildRedirectionText() {
        TextView redirectionTextView = new TextViewOpenSansSemiBold(getContext());
        redirectionTextView.setTextSize(dimensions.getTitleTextSize());
        redirectionTextView.setTextColor(Color.parseColor("#717171"));

        // The text view fills its container. Size, color, gravity, padding and text are all set
        // before customization, so the hint preferences are applied after them.
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        redirectionTextView.setGravity(Gravity.CENTER);
        redirectionTextView.setPadding(40, 0, 40, 0);
        redirectionTextView.setText(ratingDetails.getRedirectionText());
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(redirectionTextView, BKActivityTypes.ACTIVITY_RATINGS,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_THANK_YOU_APPSTORE_HINT);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "No customization");
        }
        redirectionTextView.setLayoutParams(textParams);
        return redirectionTextView;
    }

    @Override
    public void onClick(View v) {
        // An id of 500 calls onNoClicked and an id of 501 calls onYesClicked. Any other id is
        // ignored.
        int viewId = v.getId();
        switch (viewId) {
        case 500:
            clickListener.onNoClicked(v);
            break;
        case 501:
            clickListener.onYesClicked(v);
            break;
        }
    }
}
