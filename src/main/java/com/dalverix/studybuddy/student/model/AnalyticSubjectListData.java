/*
 * Maps an analytics reply whose data is a JSON array of per-subject rows into a List<Data> through
 * Gson. Each row mixes String ids and averages with int counts. It also carries an isFirst flag
 * that callers set in code with setIsFirst.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("ALL")
public class AnalyticSubjectListData implements Serializable {

    public List<Data> getData() {
        return data;
    }

    @Expose
    @SerializedName("status")
    private boolean status;

    @Expose
    @SerializedName("data")
    private List<Data> data;

    public static class Data implements Serializable {

        public String getAllGroups() {
            return all_groups;
        }

        @Expose
        @SerializedName("subject_id")
        private String subject_id;

        @Expose
        @SerializedName("standard_id")
        private String standard_id;

        @Expose
        @SerializedName("subject")
        private String subject;

        @Expose
        @SerializedName("all_groups")
        private String all_groups;

        @Expose
        @SerializedName("standard")
        private String standard;

        @Expose
        @SerializedName("avg_result")
        private String avg_result;
    
        /**
         * Primitive int, so an absent count reads as 0, the same as a subject with no evaluated
         * tests.
         */
        @Expose
        @SerializedName("total_evaluated_tests")
        private int total_evaluated_tests;

        @Expose
        @SerializedName("teacher_id")
        private int teacher_id;

        @Expose
        @SerializedName("teacher_name")
        private String teacher_name;

        public String getAvgResult() {
            return avg_result;
        }

        public int getTotalEvaluatedTests() {
            return total_evaluated_tests;
        }

        public String getSubject() {
            return subject;
        }

        public String getStandard() {
            return standard;
        }

        public String getSubjectId() {
            return subject_id;
        }

        public String getStandardId() {
            return standard_id;
        }

        public void setIsFirst(boolean isFirst) {
            this.isFirst = isFirst;
        }

        public boolean isFirst() {
            return isFirst;
        }

        private boolean isFirst;

    }
}
