/*
 * Customization that BKCustomizationBuilder returns for ACTIVITY_RATINGS; its image button hook
 * logs through the base class, then switches on the type, matching only BKACTIVITY_SKIP_BUTTON.
 */
package com.quavevia.cricketclash.Upshot.customisation;

import android.widget.ImageButton;

import com.quadavan.BKUIPrefComponents;

public class BKRatingCustomization extends BKBaseCustomizations {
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
