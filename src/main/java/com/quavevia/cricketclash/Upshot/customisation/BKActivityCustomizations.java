/*
 * Receives the SDK's UI preference callbacks for its activity screens and styles widgets through a
 * per-activity customization object. For buttons, image buttons and image views, it asks
 * BKCustomizationBuilder for the object that matches the activity type and forwards the view and
 * its role to that object. The other callbacks return without touching their arguments, and the
 * position query answers 0. updateBkPreferences installs a fresh instance on the SDK, so these
 * callbacks only run after it has been called.
 */
package com.quavevia.cricketclash.Upshot.customisation;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVan;
import com.quadavan.activitymanager.BKActivityTypes;

import java.util.List;

/**
 * Holds no fields, so any number of instances behave alike and each callback depends only on its
 * arguments.
 */
public class BKActivityCustomizations implements BKUIPrefComponents{

    @Override
    public void setCheckBoxRadioSelectorResource(BKUICheckBox btnRadio, BKActivityTypes activityType, boolean isSelected) {

    }

    @Override
    public void setPreferencesForButton(Button btnView, BKActivityTypes bkActivityType, BKActivityButtonTypes bkActivityButtonTypes) {
        // A new customization object is built on every call and not kept; for example,
        // ACTIVITY_RATINGS yields a BKRatingCustomization, while any other type yields
        // BKBaseCustomizations.
        BKCustomizationsContract customization = BKCustomizationBuilder.getBkCustomization(bkActivityType);
        customization.customizeButton(btnView, bkActivityButtonTypes);
    }

    @Override
    public void setPreferencesForImageButton(ImageButton imgButton, BKActivityTypes bkActivityType, BKActivityImageButtonTypes bkActivityImageButtonTypes) {
        // Image buttons follow the same lookup as buttons, so on the ratings screen the call
        // reaches the rating subclass's override of customizeImageButton.
        BKCustomizationsContract customization = BKCustomizationBuilder.getBkCustomization(bkActivityType);
        customization.customizeImageButton(imgButton, bkActivityImageButtonTypes);
    }

    @Override
    public void setPreferencesForImageView(ImageView imgView, BKActivityTypes activityType, BKActivityImageViewType imageViewType) {
        BKCustomizationsContract customization = BKCustomizationBuilder.getBkCustomization(activityType);
        customization.customizeImageView(imgView, imageViewType);
    }

    @Override
    public void setPreferencesForEditText(EditText editTextView, BKActivityTypes activityType, BKActivityEditTextTypes bkActivityEditTextTypes) {

    }

    @Override
    public void setPreferencesForTextView(TextView txtView, BKActivityTypes activityType, BKActivityTextViewTypes bkActivityTextViewTypes) {

    }

    @Override
    public void setPreferencesForLinearLayout(LinearLayout linearLayoutView, BKActivityTypes bkActivityTypes, BKActivityLinearLayoutTypes bkActivityLinearLayoutTypes) {

    }

    @Override
    public void setPreferencesForRelativeLayout(RelativeLayout relativeLayout, BKActivityTypes activityType, BKActivityRelativeLayoutTypes bkActivityRelativeLayoutTypes, boolean isFullScreen) {

    }

    @Override
    public void setPreferencesForSeekBar(SeekBar seekBarView, BKActivityTypes bkActivityTypes, BKActivitySeekBarTypes bkActivitySeekBarTypes) {

    }

    @Override
    public void setPreferencesForUIColor(BKBGColors bgColors, BKActivityTypes activityType, BKActivityColorTypes bkActivityColorTypes) {

    }

    @Override
    public void setPreferencesForGraphColor(BKUIPrefComponents.BKGraphType graphType, List<Integer> graphColors, BKActivityTypes bkActivityTypes) {

    }

    @Override
    public void setPreferencesForOptionsSeparatorView(View separatorView, BKActivityTypes bkActivityTypes) {

    }

    @Override
    public void setRatingSelectorResource(List<Bitmap> ratingSelOnBitmaps, List<Bitmap> ratingSelOffBitmaps, BKActivityTypes bkActivityTypes, BKActivityRatingTypes bkActivityRatingTypes) {

    }

    /**
     * Returns 0 for every activity type and view type alike.
     */
    @Override
    public int getPositionPercentageFromBottom(BKActivityTypes activityType, BKViewType viewType) {
        return 0;
    }

    /**
     * Registers a fresh instance with the SDK; it has to be called again for these preferences to
     * be installed on a new QuadaVan instance.
     */
    public static void updateBkPreferences() {
        Log.v("", "customizeButton: bk : updateBkPreferences");

        // The SDK singleton receives a new instance on each call; since the class is stateless,
        // repeated calls install equivalent preferences.
        QuadaVan.getBKInstance().setUIPreferences(new BKActivityCustomizations());
    }
}
