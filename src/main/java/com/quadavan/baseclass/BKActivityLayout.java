package com.quadavan.baseclass;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.R;
import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.BKActivityTypes;

/**
 * The frame every activity screen is built in: an inner layout, popup-sized or full screen, that
 * holds the app logo slot, header, description and bottom bar, and a close button beside it.
 * Subclasses build the sections; the screens fill them through the setters.
 */
public class BKActivityLayout extends RelativeLayout {

    protected Context context;
    protected Context activityContext;
    protected BKActivityTypes activityType;
    protected SurveyActivityConfig activityListener;

    protected RelativeLayout innerLayout;
    protected RelativeLayout headerLayout;
    protected RelativeLayout titleLayout;
    protected RelativeLayout paginationLayout;
    protected RelativeLayout descriptionLayout;
    protected RelativeLayout bottomLayout;
    /**
     * The app logo slot, ID_APP_LOGO_LAYOUT; hidden until a logo is shown.
     */
    protected RelativeLayout appLogoLayout;
    protected ImageButton closeButton;

    /**
     * context and activityContext both start as the given context.
     */
    public BKActivityLayout(Context context) {
        super(context);
        this.context = context;
        this.activityContext = context;
    }

    public BKActivityLayout(Context context, BKActivityTypes activityType, SurveyActivityConfig activityListener) {
        this(context);
        this.activityType = activityType;
        this.activityListener = activityListener;
    }

    /**
     * Builds the frame. The subclass reads its data in loadActivityData before any section is
     * created, so the fields it sets there must have no initialiser.
     */
    public BKActivityLayout(Context context, BKActivityTypes activityType, SurveyActivityConfig activityListener,
                            ActivityController controller) {
        this(context, activityType, activityListener);
        // Fills the parent. Children are not clipped, so the close button and the enter animation
        // can draw outside their own bounds.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClipChildren(false);
        // Runs inside this constructor, before the subclass's constructor body and field
        // initialisers run.
        loadActivityData(controller);
        // The inner layout is added before the close button, so the button draws on top of it.
        addView(createInnerLayout());
        addView(createCloseButton());
    }

    /**
     * Empty by default; subclasses override it to read their data.
     */
    protected void loadActivityData(ActivityController controller) {
    }

    protected RelativeLayout createInnerLayout() {
        // Each create method stores the view it returns in its field. The setters below use those
        // fields, so the matching create method must have run before a setter is called.
        return innerLayout = new RelativeLayout(context);
    }

    protected RelativeLayout createHeaderLayout() {
        return headerLayout = new RelativeLayout(context);
    }

    protected RelativeLayout createDescriptionLayout() {
        return descriptionLayout = new RelativeLayout(context);
    }

    protected RelativeLayout createBottomLayout() {
        return bottomLayout = new RelativeLayout(context);
    }

    protected ImageButton createCloseButton() {
        return closeButton = new ImageButton(context);
    }

    protected RelativeLayout createAppLogoLayout() {
        appLogoLayout = new RelativeLayout(context);
        appLogoLayout.setId(R.id.ID_APP_LOGO_LAYOUT);
        appLogoLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (60 * context.getResources().getDisplayMetrics().density)));
        appLogoLayout.setVisibility(GONE);
        return appLogoLayout;
    }

    /**
     * The popup grows in from its centre.
     */
    protected Animation createEnterAnimation() {
        // Scales from 80% to full size about its own centre, over 300 ms.
        Animation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        return animation;
    }

    /**
     * Share of the frame's height taken by the bottom bar.
     */
    public double getBottomLayoutHeightPer() {
        // A 1000 px tall frame gives a 200 px bar.
        return 0.2;
    }

    /**
     * Redraws the page indicator with the given page current.
     */
    public void setSlideLayout(int index) {
    }

    /**
     * Width or height of the popup frame: 85% of the screen width and 60% of its height in
     * portrait, 60% and 80% in landscape.
     */
    public static int getPopupDimension(boolean width, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (width) {
            // Truncated: a 1080 px wide portrait screen gives 918.
            return (int) (metrics.widthPixels * (portrait ? 0.85 : 0.6));
        }
        // A 2400 px tall portrait screen gives 1440.
        return (int) (metrics.heightPixels * (portrait ? 0.6 : 0.8));
    }

    /**
     * Width or height of the full-screen frame.
     */
    public static int getFullScreenDimension(boolean width, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return width ? metrics.widthPixels : metrics.heightPixels;
    }

    public RelativeLayout getInnerLayout() {
        return innerLayout;
    }

    public void setLogoVisibility(boolean visible) {
        // GONE frees the slot's space as well as hiding it.
        appLogoLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void addLogoView(ImageView logoView) {
        appLogoLayout.addView(logoView);
    }

    public void setHeaderText(TextView headerView) {
        headerLayout.addView(headerView);
    }

    public void setTitleText(TextView titleView, TextView scoreView) {
        // titleLayout must have been set by the subclass before this is called.
        titleLayout.addView(titleView);
        titleLayout.addView(scoreView);
    }

    /**
     * Shows the view in the description area in place of what was there.
     */
    public void setDescriptionView(View view, boolean centered) {
        // Clearing first keeps a single view in the area, so repeated calls replace it rather than
        // stack.
        descriptionLayout.removeAllViews();
        descriptionLayout.setGravity(centered ? Gravity.CENTER : Gravity.NO_GRAVITY);
        descriptionLayout.addView(view);
    }

    /**
     * Shows the view as the screen's content, hiding the header and the bottom bar as asked, and
     * shows or hides the app logo.
     */
    public void setThanksView(View view, boolean hideHeader, boolean hideBottom, boolean centered, boolean showLogo) {
        setDescriptionView(view, centered);
        // GONE frees the space, so the description can use it.
        headerLayout.setVisibility(hideHeader ? GONE : VISIBLE);
        bottomLayout.setVisibility(hideBottom ? GONE : VISIBLE);
        // Only some subclasses build the logo slot. Where it is absent, showLogo is ignored.
        if (appLogoLayout != null) {
            setLogoVisibility(showLogo);
        }
    }

    /**
     * Shows the results view, which has its own button, in place of the pages and the bottom bar.
     */
    public void setLeaderBoardView(View view, boolean skipVisible) {
        setDescriptionView(view, false);
        bottomLayout.setVisibility(GONE);
        // The close button's visibility follows skipVisible.
        setSkipVisibility(skipVisible);
    }

    public void setBottomView(View view) {
        // Replaces any earlier bottom view.
        bottomLayout.removeAllViews();
        bottomLayout.addView(view);
    }

    public void setSkipVisibility(boolean visible) {
        closeButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows or hides the page indicator: the pagination bar, or the header where there is none.
     */
    public void setSlideLayoutVisibility(boolean visible) {
        (paginationLayout != null ? paginationLayout : headerLayout).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Drops a background the app's preferences gave the inner layout.
     */
    public void setInnerLayoutStyleToDefault() {
        // Plain white overrides any background set earlier.
        innerLayout.setBackgroundColor(Color.WHITE);
    }
}
