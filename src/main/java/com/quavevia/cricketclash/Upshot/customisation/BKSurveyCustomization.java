/*
 * Survey variant of the base customization; it skips the super call, so its image button hook
 * writes no base log entry before switching on the type.
 */
package com.quavevia.cricketclash.Upshot.customisation;

import android.widget.ImageButton;

import com.quadavan.BKUIPrefComponents;

public class BKSurveyCustomization extends BKBaseCustomizations {

    @Override
    public void customizeImageButton(ImageButton imgButton, BKUIPrefComponents.BKActivityImageButtonTypes buttonType) {

        switch (buttonType){
            case BKACTIVITY_SKIP_BUTTON:{
            }
            break;
        }
    }
}
