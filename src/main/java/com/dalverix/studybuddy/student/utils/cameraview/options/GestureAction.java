package com.dalverix.studybuddy.student.utils.cameraview.options;

/**
 * All five default gesture mappings below are NONE, so by default every gesture does nothing.
 */
public enum GestureAction {

    /**
     * Does not do anything.
     */
    NONE(0),

    /**
     * Invokes a focus call.
     */
    FOCUS(1),

    /**
     * Invokes a focus call and draws a marker.
     */
    FOCUS_WITH_MARKER(2),

    /**
     * Captures a picture.
     */
    CAPTURE(3),

    /**
     * Adjusts the zoom level.
     */
    ZOOM(4),

    /**
     * Adjusts the exposure level.
     */
    EXPOSURE_CORRECTION(5);

    /**
     * Default action to be taken on a single tap.
     */
    public static final GestureAction singleTapAction = NONE;
    /**
     * Default action to be taken on a double gesture.
     */
    public static final GestureAction doubleTapAction = NONE;
    /**
     * Default action to be taken on a long press gesture.
     */
    public static final GestureAction longTapAction = NONE;
    /**
     * Default action to be taken on a scroll gesture.
     */
    public static final GestureAction scrollAction = NONE;
    /**
     * Default action to be taken on a pinch gesture.
     */
    public static final GestureAction pinchAction = NONE;

    /**
     * Returns the GestureAction for the given integer value,
     * or null if none match.
     *
     * @param value the value
     * @return a nullable GestureAction
     */
    public static GestureAction fromValue(int value) {
        // Looks up by stored value, not ordinal. Codes outside 0 to 5 return null, and callers
        // must handle a missing action.
        GestureAction[] list = GestureAction.values();
        for (GestureAction action : list) {
            if (action.getValue() == value) return action;
        }
        return null;
    }

    private final int value;

    GestureAction(int value) {
        this.value = value;
    }

    /**
     * Public here, unlike Flash, so code outside this package can read the numeric code.
     */
    public int getValue() {
        return value;
    }
}
