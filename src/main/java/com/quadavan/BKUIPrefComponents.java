/*
 * The app implements this contract to style the SDK's activity views. Each hook receives a view,
 * or a holder it may change, together with the activity type and an enum constant naming the slot
 * being styled. The same hook is therefore called for many slots, and the implementation branches
 * on that constant. Hooks return nothing except getPositionPercentageFromBottom, so every change
 * is made on the object that is passed in.
 */
package com.quadavan;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadavan.activitymanager.BKActivityTypes;

import java.util.List;

/**
 * The app's UI preferences, handed in with QuadaVan.setUIPreferences. The activity screens call
 * these hooks with each view they build, so the app can restyle it.
 */
public interface BKUIPrefComponents {

    /**
     * The same view can be passed more than once; isSelected tells which of its two states the
     * resource is for.
     */
    void setCheckBoxRadioSelectorResource(BKUICheckBox btnRadio, BKActivityTypes activityType, boolean isSelected);

    void setPreferencesForButton(Button btnView, BKActivityTypes activityType, BKActivityButtonTypes buttonType);

    void setPreferencesForImageButton(ImageButton imgButton, BKActivityTypes activityType, BKActivityImageButtonTypes imageButtonType);

    void setPreferencesForImageView(ImageView imgView, BKActivityTypes activityType, BKActivityImageViewType imageViewType);

    void setPreferencesForEditText(EditText editTextView, BKActivityTypes activityType, BKActivityEditTextTypes editTextType);

    void setPreferencesForTextView(TextView txtView, BKActivityTypes activityType, BKActivityTextViewTypes textViewType);

    void setPreferencesForLinearLayout(LinearLayout linearLayoutView, BKActivityTypes activityType, BKActivityLinearLayoutTypes linearLayoutType);

    /**
     * Unlike the other layout hook, this one also receives isFullScreen, so an implementation can
     * style a full-screen layout differently.
     */
    void setPreferencesForRelativeLayout(RelativeLayout relativeLayout, BKActivityTypes activityType, BKActivityRelativeLayoutTypes relativeLayoutType, boolean isFullScreen);

    void setPreferencesForSeekBar(SeekBar seekBarView, BKActivityTypes activityType, BKActivitySeekBarTypes seekBarType);

    /**
     * Sets the colour of the given slot into bgColors; a colour left at 0 means "not set".
     */
    void setPreferencesForUIColor(BKBGColors bgColors, BKActivityTypes activityType, BKActivityColorTypes colorType);

    /**
     * The implementation receives the list itself rather than returning one, so any colours it
     * adds or replaces are made in place.
     */
    void setPreferencesForGraphColor(BKGraphType graphType, List<Integer> graphColors, BKActivityTypes activityType);

    void setPreferencesForOptionsSeparatorView(View separatorView, BKActivityTypes activityType);

    /**
     * Two parallel lists are passed in: bitmaps for the selected state and bitmaps for the
     * unselected state, for the star or emoji variant named by ratingType.
     */
    void setRatingSelectorResource(List<Bitmap> ratingSelOnBitmaps, List<Bitmap> ratingSelOffBitmaps, BKActivityTypes activityType, BKActivityRatingTypes ratingType);

    /**
     * This is the only hook with a return value: an int the caller uses as a percentage measured
     * from the bottom.
     */
    int getPositionPercentageFromBottom(BKActivityTypes activityType, BKViewType viewType);

    /**
     * The constants nested here are implicitly public and static because they are declared in an
     * interface. Callers reach them as BKUIPrefComponents.BKActivityButtonTypes and so on.
     */
    enum BKActivityButtonTypes {
        BKACTIVITY_SUBMIT_BUTTON,
        BKACTIVITY_SURVEY_CONTINUE_BUTTON,
        BKACTIVITY_SURVEY_NEXT_BUTTON,
        BKACTIVITY_SURVEY_PREVIOUS_BUTTON,
        BKACTIVITY_TRIVIA_CONTINUE_BUTTON,
        BKACTIVITY_TRIVIA_NEXT_BUTTON,
        BKACTIVITY_TRIVIA_PREVIOUS_BUTTON,
        BKACTIVITY_RATING_YES_BUTTON,
        BKACTIVITY_RATING_NO_BUTTON,
        BACTIVITY_RATING_LIKE_BUTTON,
        BACTIVITY_RATING_DISLIKE_BUTTON
    }

    enum BKActivityImageButtonTypes {
        BKACTIVITY_SKIP_BUTTON
    }

    enum BKActivityImageViewType {
        BKACTIVITY_PORTRAIT_LOGO,
        BKACTIVITY_LANDSCAPE_LOGO
    }

    enum BKActivityEditTextTypes {
        BKACTIVITY_SURVEY_EDIT_TEXT,
        BKACTIVITY_SURVEY_SKIP_EDIT_TEXT,
        BKACTIVITY_RATING_EDIT_TEXT
    }

    /**
     * One constant for each text slot the screens build, passed to setPreferencesForTextView so
     * the implementation can tell which text it received.
     */
    enum BKActivityTextViewTypes {
        BKACTIVITY_HEADER_TV,
        BKACTIVITY_QUESTION_TV,
        BKACTIVITY_OPTION_TV,
        BKACTIVITY_QUESTION_OPTION_TV,
        BKACTIVITY_SURVEY_DESC_TV,
        BKACTIVITY_THANK_YOU_TV,
        BKACTIVITY_SLIDE_MIN_TV,
        BKACTIVITY_SLIDE_MAX_TV,
        BKACTIVITY_SLIDE_MIN_LABEL_TV,
        BKACTIVITY_SLIDE_MAX_LABEL_TV,
        BKACTIVITY_SLIDE_TEXT_TV,
        BKACTIVITY_SCORE_TV,
        BKACTIVITY_TRIVIA_DESC_TV,
        BKACTIVITY_THANK_YOU_APPSTORE_HINT,
        BKACTIVITY_LEADER_BOARD_GRADE_TV,
        BKACTIVITY_LEADER_BOARD_GRADE_VALUE_TV,
        BKACTIVITY_LEADER_BOARD_SCORE_TV,
        BKACTIVITY_LEADER_BOARD_SCORE_VALUE_TV
    }

    /**
     * This enum and BKActivityRelativeLayoutTypes share the same constant name. Which one arrives
     * depends on the hook called, and that follows the layout class of the view.
     */
    enum BKActivityLinearLayoutTypes {
        BKACTIVITY_BACKGROUND_IMAGE
    }

    enum BKActivityRelativeLayoutTypes {
        BKACTIVITY_BACKGROUND_IMAGE
    }

    enum BKActivitySeekBarTypes {
        BKACTIVITY_SEEKBAR
    }

    /**
     * These slots are passed to setPreferencesForUIColor, one call for each slot, each with its
     * own BKBGColors holder.
     */
    enum BKActivityColorTypes {
        BKACTIVITY_SURVEY_HEADER_COLOR,
        BKACTIVITY_SURVEY_PAGINATION_COLOR,
        BKACTIVITY_PAGINATION_ANSWERED_COLOR,
        BKACTIVITY_PAGINATION_DEFAULT_COLOR,
        BKACTIVITY_PAGINATION_BORDER_COLOR,
        BKACTIVITY_BOTTOM_COLOR,
        BKACTIVITY_TRIVIA_HEADER_COLOR,
        BKACTIVITY_TRIVIA_TITLE_COLOR,
        BKACTIVITY_TRIVIA_GRADE_COLOR
    }

    enum BKActivityRatingTypes {
        BKACTIVITY_STAR_RATING,
        BKACTIVITY_EMOJI_RATING
    }

    enum BKGraphType {
        BKACTIVITY_BAR_GRAPH,
        BKACTIVITY_PIE_GRAPH
    }

    enum BKViewType {
    }

    /**
     * A colour handed to the app to set; until it does, the SDK's own blue (#50C7FF), which is
     * applied as the background as it is.
     */
    class BKBGColors {
        /**
         * Each new holder starts at this parsed colour, so a hook that never calls setColor leaves
         * the default in place.
         */
        private int color = Color.parseColor("#50C7FF");

        public int getColor() {
            return color;
        }

        /**
         * Any int is stored unchecked, including 0 and colours with no alpha.
         */
        public void setColor(int color) {
            this.color = color;
        }
    }

    /**
     * The check box or radio button whose selector the app may set.
     */
    class BKUICheckBox {
    }
}
