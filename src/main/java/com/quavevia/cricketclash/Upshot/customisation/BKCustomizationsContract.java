/*
 * Defines the styling hooks an activity customization implements, one per widget kind or visual
 * resource, so that BKActivityCustomizations can forward SDK callbacks to whichever implementation
 * BKCustomizationBuilder picks. Only customizeButton, customizeImageButton and customizeImageView
 * are reached from BKActivityCustomizations.
 */
package com.quavevia.cricketclash.Upshot.customisation;

import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;

import java.util.List;

public interface BKCustomizationsContract {

    void customizeButton(Button btnView, BKUIPrefComponents.BKActivityButtonTypes buttonType);

    void customizeImageButton(ImageButton imgButton, BKUIPrefComponents.BKActivityImageButtonTypes buttonType);

    void customizeImageView(ImageView imgView, BKUIPrefComponents.BKActivityImageViewType imageViewType);

    /**
     * Here and in the text view, seek bar and relative layout hooks, the type comes before the
     * view, the reverse of the button and image hooks.
     */
    void customizeEditText(BKUIPrefComponents.BKActivityEditTextTypes bkActivityEditTextTypes, EditText editTextView);

    void customizeTextView(BKUIPrefComponents.BKActivityTextViewTypes bkActivityTextViewTypes, TextView txtView);

    void customizeForGraphColor(BKUIPrefComponents.BKGraphType graphType, List<Integer> graphColors);

    void customizeBGColor(BKUIPrefComponents.BKBGColors bgColors, BKUIPrefComponents.BKActivityColorTypes colorType);

    /**
     * ratingSelOnBitmaps comes before ratingSelOffBitmaps, matching their order in the SDK
     * callback.
     */
    void customizeRating(List<Bitmap> ratingSelOnBitmaps, List<Bitmap> ratingSelOffBitmaps, BKUIPrefComponents.BKActivityRatingTypes ratingType);

    void customizeSeekBar(BKUIPrefComponents.BKActivitySeekBarTypes seekBarType, SeekBar seekBarView);

    void customizeRadioButton(BKUIPrefComponents.BKUICheckBox btnRadio, boolean isSelected);

    void customizeRelativeLayout(BKUIPrefComponents.BKActivityRelativeLayoutTypes relativeLayoutType, RelativeLayout relativeLayout);
}
