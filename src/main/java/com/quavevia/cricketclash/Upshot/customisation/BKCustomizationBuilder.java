/*
 * Chooses the customization object for an activity type, returning a new instance on each call.
 */
package com.quavevia.cricketclash.Upshot.customisation;

import com.quadavan.activitymanager.BKActivityTypes;

public class BKCustomizationBuilder {

    /**
     * Hide the constructor
     */
    private BKCustomizationBuilder() {

    }

    public static BKCustomizationsContract getBkCustomization(BKActivityTypes bkActivityType) {

        // A null activity type makes this switch throw NullPointerException.
        switch (bkActivityType) {
            case ACTIVITY_RATINGS:
                return new BKRatingCustomization();
            default:
                return new BKBaseCustomizations();
        }
    }
}
