/*
 * Holds a parsed chapter-wise weightage reply: Gson fills the outer object from a JSON body, Data
 * carries the chapter rows plus paper totals, and each Result_chapter_wise row carries its own
 * list of Counts. Callers read it top-down, through getData, then getResultChapterWise, then the
 * getters on each row. Every nested type implements Serializable, so the whole filled tree can be
 * serialized as one object.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ChapterWiseWeightageData implements Serializable {

    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable{

        @SerializedName("result_chapter_wise")
        @Expose
        private List<Result_chapter_wise> result_chapter_wise;
        @SerializedName("total_marks")
        @Expose
        private int total_marks;
        @SerializedName("marks")
        @Expose
        private List<Integer> marks;
        @SerializedName("total_marks_with_option")
        @Expose
        private int total_marks_with_option;

        public List<Result_chapter_wise> getResultChapterWise() {
            return result_chapter_wise;
        }
    }

    /**
     * Chapter total and weightage arrive as Strings, so any arithmetic must parse them first; a
     * missing key leaves them null, while a missing chapter_no stays 0.
     */
    public static class Result_chapter_wise implements Serializable{

        @SerializedName("chapter_wise_total")
        @Expose
        private String chapter_wise_total;
        @SerializedName("chapter_wise_weightage")
        @Expose
        private String chapter_wise_weightage;
        @SerializedName("chapter_name")
        @Expose
        private String chapter_name;
        @SerializedName("chapter_no")
        @Expose
        private int chapter_no;
        @SerializedName("counts")
        @Expose
        private List<Counts> counts;


        public String getChapterName(){
            return chapter_name;
        }

        public String getChapterWiseWeightage(){
            return chapter_wise_weightage;
        }

        public String getChapterWiseTotal(){
            return chapter_wise_total;
        }

        public List<Counts> getCounts(){
            return counts;
        }

        public int getChapterNo() {
            return chapter_no;
        }
    }

    /**
     * Both values are Strings, so a count such as "3" at "2" marks must be parsed before it can be
     * multiplied.
     */
    public static class Counts implements Serializable{

        @SerializedName("total_question")
        @Expose
        private String total_question;
        @SerializedName("marks")
        @Expose
        private String marks;

        public String getTotalQuestion(){
            return total_question;
        }

        public String getMarks() {
            return marks;
        }
    }
}
