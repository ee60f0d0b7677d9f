/*
 * Gson model pairing a video entry and a test entry, each reusing AccessLogEntry and so reading
 * its values from "S"-wrapped objects.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

public class VideoTestResponse {

    @SerializedName("data")
    public VideoTestDetails data;

    public static class VideoTestDetails {

        @SerializedName("video")
        public AccessLogResponse.AccessLogEntry video;

        @SerializedName("test")
        public AccessLogResponse.AccessLogEntry test;
    }
}
