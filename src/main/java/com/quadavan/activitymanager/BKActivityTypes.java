package com.quadavan.activitymanager;

/**
 * Activity types of the SDK. The value is the numeric code the backend sends as activityType and
 * the Activities table stores in ActType.
 */
public enum BKActivityTypes {

    ACTIVITY_ANY(0),
    ACTIVITY_SURVEY(1),
    ACTIVITY_RATINGS(2),
    ACTIVITY_OPINION_POLL(3),
    ACTIVITY_TRIVIA(4),
    ACTIVITY_IN_APP_MESSAGE(5),
    ACTIVITY_BADGES(6),
    ACTIVITY_SCREEN_TIPS(7),
    ACTIVITY_TUTORIAL(8),
    ACTIVITY_BANNER_AD(9),
    ACTIVITY_CUSTOM_AD(10),
    ACTIVITY_FULLSCREEN_AD(11),
    ACTIVITY_WEB_COMPONENT(12),
    ACTIVITY_MINI_GAMES(13);

    private final int value;

    BKActivityTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the type with the given code, or null when no type has it.
     */
    public static BKActivityTypes parse(int value) {
        // Scans all fourteen constants on each call; codes are unique, so the first match is the
        // only one.
        for (BKActivityTypes type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * Unknown codes come back as their digits, so 42 gives "42" and never "null".
     */
    public static String toString(int value) {
        BKActivityTypes type = parse(value);
        return type == null ? String.valueOf(value) : type.name();
    }
}
