package com.dalverix.studybuddy.student.utils.cameraview.options;

/**
 * Each constant carries a fixed int code. Codes are looked up by that value, not by ordinal.
 */
public enum Flash {

    /**
     * Off flash mode.
     */
    OFF(0),

    /**
     * On flash mode.
     */
    ON(1),

    /**
     * Auto flash mode.
     */
    AUTO(2),

    /**
     * Torch flash mode.
     */
    TORCH(3);

    /**
     * The default flash, {@link #OFF}.
     */
    public static final Flash DEFAULT = OFF;

    /**
     * Returns the Flash for the given integer value,
     * or null if none match.
     *
     * @param value the value
     * @return a nullable Flash
     */
    public static Flash fromValue(int value) {
        // Matches on the stored value, so reordering constants keeps codes stable. An unknown code
        // such as 7 returns null.
        Flash[] list = Flash.values();
        for (Flash action : list) {
            if (action.getValue() == value) return action;
        }
        return null;
    }

    private final int value;

    Flash(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }
}
