/*
 * Parses a reply whose data is a list of untyped Objects; Gson turns JSON objects into maps and
 * numbers into Double, so callers must cast each entry.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NotEvaluatedData implements Serializable {

    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private List<Object> data;

    public List<Object> getData() {
        return data;
    }
}
