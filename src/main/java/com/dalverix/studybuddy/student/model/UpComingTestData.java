/*
 * Gson model for a status flag and a list of upcoming tests; both levels implement Serializable so
 * a parsed result can be passed on through Java serialization.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class UpComingTestData implements Serializable {

    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private List<Data> data;

    public static class Data implements Serializable {

        /**
         * Fields keep the JSON's snake_case names; only name, start date, subject and chapters
         * have getters, while the group id, paper id and qpStatus are filled but not exposed.
         */
        @SerializedName("q_name")
        private String q_name;
        @SerializedName("group_id")
        private int group_id;
        @SerializedName("q_paper_id")
        private int q_paper_id;
        /**
         * The start date stays the raw string from the JSON; nothing here parses it.
         */
        @SerializedName("start_date")
        private String start_date;
        @SerializedName("subject")
        private String subject;
        @SerializedName("chapters")
        private String chapters;
        @SerializedName("qpStatus")
        private int qpStatus;


        public String getQName() {
            return q_name;
        }

        public String getStartDate() {
            return start_date;
        }

        public String getSubject() {
            return subject;
        }

        public String getChapters() {
            return chapters;
        }
    }
}
