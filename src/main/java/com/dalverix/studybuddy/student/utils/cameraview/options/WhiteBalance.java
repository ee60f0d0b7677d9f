package com.dalverix.studybuddy.student.utils.cameraview.options;

public enum WhiteBalance {

    /**
     * Automatic white balance mode.
     */
    AUTO(0),

    /**
     * Incandescent white balance mode.
     */
    INCANDESCENT(1),

    /**
     * Fluorescent white balance mode.
     */
    FLUORESCENT(2),

    /**
     * Daylight white balance mode.
     */
    DAYLIGHT(3),

    /**
     * Cloudy white balance mode.
     */
    CLOUDY(4);

    /**
     * The default white balance mode, {@link #AUTO}.
     */
    public static final WhiteBalance DEFAULT = AUTO;

    /**
     * Returns the WhiteBalance for the given integer value,
     * or null if none match.
     *
     * @param value the value
     * @return a nullable WhiteBalance
     */
    public static WhiteBalance fromValue(int value) {
        // Searches by stored value, not ordinal, so constant order does not matter. Codes outside
        // 0 to 4 return null.
        WhiteBalance[] list = WhiteBalance.values();
        for (WhiteBalance action : list) {
            if (action.getValue() == value) return action;
        }
        return null;
    }

    /**
     * Set once in the constructor and never changed afterwards.
     */
    private final int value;

    WhiteBalance(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
