package com.dalverix.studybuddy.student.utils.cameraview.options;

public enum Hdr {

    /**
     * Off Hdr mode.
     */
    OFF(0),

    /**
     * On Hdr mode.
     */
    ON(1);

    /**
     * The default Hdr, {@link #OFF}.
     */
    static final Hdr DEFAULT = OFF;

    /**
     * Each constant's code is fixed at declaration. This enum offers no lookup from it.
     */
    private final int value;

    Hdr(int value) {
        this.value = value;
    }
}
