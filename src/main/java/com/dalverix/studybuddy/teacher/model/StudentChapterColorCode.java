/*
 * Parses a list of per-chapter color codes from "data". Each entry exposes only its "colorcode"
 * string, which is returned unparsed.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StudentChapterColorCode implements Serializable {

    public List<ChapterColorCode> getData() {
        return this.data;
    }

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<ChapterColorCode> data;

    public static class ChapterColorCode {

        public String getColorCode() {
            return colorCode;
        }

        /**
         * Bound to the all-lowercase key "colorcode", although the field name is camelCase.
         */
        @SerializedName("colorcode")
        private String colorCode;

    }

}
