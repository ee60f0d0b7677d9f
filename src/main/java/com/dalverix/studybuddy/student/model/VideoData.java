/*
 * Gson model for one video under a status flag, giving id, topic id, rating, size, duration, name,
 * url and thumb; getters cover only the data, duration and url.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class VideoData implements Serializable {

    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {

        @SerializedName("id")
        private int id;
        @SerializedName("topic_id")
        private String topicId;
        @SerializedName("rating")
        private String rating;
        @SerializedName("size")
        private String size;
        /**
         * Duration and size arrive as strings, so the caller parses them or shows them as given.
         */
        @SerializedName("duration")
        private String duration;
        @SerializedName("name")
        private String name;
        @SerializedName("url")
        private String url;
        @SerializedName("thumb")
        private String thumb;

        public String getDuration() {
            return duration;
        }

        public String getUrl() {
            return url;
        }
    }
}
