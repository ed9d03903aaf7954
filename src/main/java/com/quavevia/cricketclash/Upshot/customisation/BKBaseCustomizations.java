/*
 * Supplies the default customization that BKCustomizationBuilder returns for every activity type
 * except ratings, and the base behaviour that the per-activity subclasses extend. Only
 * customizeImageButton does any work, and all it does is log the requested button type; all other
 * hooks leave their views and lists as they were.
 */
package com.quavevia.cricketclash.Upshot.customisation;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;

import java.util.List;

public class BKBaseCustomizations implements BKCustomizationsContract{

    /**
     * Log tag for the image button trace, which subclasses also produce when they call super.
     */
    private static final String TAG = "BaseBkCustomization";

    @Override
    public void customizeButton(Button btnView, BKUIPrefComponents.BKActivityButtonTypes buttonType) {
    }

    @Override
    public void customizeImageButton(ImageButton imgButton, BKUIPrefComponents.BKActivityImageButtonTypes buttonType) {
        // name() is called on buttonType, so a null type throws NullPointerException here before
        // any styling happens.
        Log.v(TAG, "customizeImageButton: bk : buttonType: " + buttonType.name());
        // The switch lists no cases, so every button type passes through without a change to
        // imgButton, and subclasses that call super get only the log entry.
        switch (buttonType) {

        }
    }

    @Override
    public void customizeImageView(ImageView imgView, BKUIPrefComponents.BKActivityImageViewType imageViewType) {

    }

    @Override
    public void customizeEditText(BKUIPrefComponents.BKActivityEditTextTypes bkActivityEditTextTypes, EditText editTextView) {

    }

    @Override
    public void customizeTextView(BKUIPrefComponents.BKActivityTextViewTypes bkActivityTextViewTypes, TextView txtView) {

    }

    @Override
    public void customizeForGraphColor(BKUIPrefComponents.BKGraphType graphType, List<Integer> graphColors) {

    }

    @Override
    public void customizeBGColor(BKUIPrefComponents.BKBGColors bgColors, BKUIPrefComponents.BKActivityColorTypes colorType) {

    }

    @Override
    public void customizeRating(List<Bitmap> ratingSelOnBitmaps, List<Bitmap> ratingSelOffBitmaps, BKUIPrefComponents.BKActivityRatingTypes ratingType) {

    }

    @Override
    public void customizeSeekBar(BKUIPrefComponents.BKActivitySeekBarTypes seekBarType, SeekBar seekBarView) {

    }

    @Override
    public void customizeRadioButton(BKUIPrefComponents.BKUICheckBox btnRadio, boolean isSelected) {

    }

    @Override
    public void customizeRelativeLayout(BKUIPrefComponents.BKActivityRelativeLayoutTypes relativeLayoutType, RelativeLayout relativeLayout) {

    }
}
