/*
 * Gson model for a list of access log entries, in which each entry's source, access time, event
 * and reference arrive as objects wrapping a string under the key "S" rather than as plain
 * strings.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class AccessLogResponse {

    @SerializedName("data")
    public List<AccessLogEntry> data;

    /**
     * One log record. Any of its four fields is null when its key is missing from the JSON.
     */
    public static class AccessLogEntry {
        @SerializedName("source")
        public SourceField source;

        @SerializedName("accesstime")
        public AccessTimeField accessTime;

        @SerializedName("event")
        public EventField event;

        @SerializedName("reference")
        public ReferenceField reference;
    }

    public static class SourceField {
        @SerializedName("S")
        public String value;
    }

    public static class AccessTimeField {
        @SerializedName("S")
        public String value;
    }

    public static class EventField {
        @SerializedName("S")
        public String value;
    }

    public static class ReferenceField {
        @SerializedName("S")
        public String value;
    }
}
