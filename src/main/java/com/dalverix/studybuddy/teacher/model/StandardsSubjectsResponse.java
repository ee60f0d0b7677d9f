/*
 * Maps a "data" object holding two independent lists, standards and subjects, each element an id
 * with a name. Nothing here links a subject to a standard; the lists are read separately.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StandardsSubjectsResponse {

    @SerializedName("data")
    private StandardsSubjects data;

    public StandardsSubjects getData() {
        return data;
    }

    public static class StandardsSubjects {
        @SerializedName("standards")
        private List<Standard2> standards;
        @SerializedName("subjects")
        private List<Subject> subjects;

        public List<Standard2> getStandards() {
            return standards;
        }

        public List<Subject> getSubjects() {
            return subjects;
        }
    }

    public static class Standard2 {
        /**
         * The keys are lowercase standardid and subjectid, unlike standardName and subjectName;
         * each annotation must match the JSON exactly or the field stays 0 or null.
         */
        @SerializedName("standardid")
        private int standardId;
        @SerializedName("standardName")
        private String standardName;

        public int getStandardId() {
            return standardId;
        }

        public String getStandardName() {
            return standardName;
        }

        /**
         * Returns just the name, so converting a Standard2 or Subject to text yields its name, or
         * null when the name is missing.
         */
        @Override
        public String toString() {
            return standardName;
        }
    }

    public static class Subject {
        @SerializedName("subjectid")
        private int subjectId;
        @SerializedName("subjectName")
        private String subjectName;

        public int getSubjectId() {
            return subjectId;
        }

        public String getSubjectName() {
            return subjectName;
        }

        @Override
        public String toString() {
            return subjectName;
        }
    }
}
