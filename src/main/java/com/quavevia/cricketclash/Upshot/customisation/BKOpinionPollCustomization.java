/*
 * Opinion poll variant of the base customization: its image button hook runs the base logging
 * first, then switches on the type, matching only BKACTIVITY_SKIP_BUTTON.
 */
package com.quavevia.cricketclash.Upshot.customisation;

import android.widget.ImageButton;

import com.quadavan.BKUIPrefComponents;

public class BKOpinionPollCustomization extends BKBaseCustomizations {
    @Override
    public void customizeImageButton(ImageButton imgButton, BKUIPrefComponents.BKActivityImageButtonTypes buttonType) {
        super.customizeImageButton(imgButton, buttonType);
        switch (buttonType){
            case BKACTIVITY_SKIP_BUTTON:{
            }
            break;
        }

    }
}
