/*
 * Gson model of a pack's custom question-paper allowance. It holds counts of papers remaining and
 * created, a list of mark categories with chapter limits and quantities, and the chapter list to
 * choose from. Only the marks and chapter lists have getters. Each Marks entry also has a package
 * id and type, which a caller can set after parsing through their setters.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QuestionPaperPack implements Serializable {
    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        @SerializedName("remaining")
        private int remaining;

        @SerializedName("created")
        private int created;

        @SerializedName("marks")
        private List<Marks> marks;

        /**
         * The JSON key is a capitalised Chapters, so a lowercase chapters key would leave this
         * list null.
         */
        @SerializedName("Chapters")
        private List<ChapterEntry> Chapters;

        public List<ChapterEntry> getChapters() {
            return Chapters;
        }

        public List<Marks> getMarks() {
            return marks;
        }
    }

    public static class Marks implements Serializable {
        /**
         * The chapter limits arrive as plain ints, and nothing here checks that min_chapters is no
         * greater than max_chapters.
         */
        @SerializedName("max_chapters")
        private int max_chapters;
        @SerializedName("min_chapters")
        private int min_chapters;
        @SerializedName("quantity")
        private int quantity;
        @SerializedName("marks")
        private int marks;
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;
        /**
         * remainingQuantity and generatedQuantity are separate keys, and nothing here computes one
         * from quantity and the other. For example, quantity 5 with 2 generated shows 3 remaining
         * only if the server sends 3.
         */
        @SerializedName("remainingQuantity")
        private int remainingQuantity;
        @SerializedName("generatedQuantity")
        private int generatedQuantity;
        private String packageId;
        private String packageType;

        public int getRemainingQuantity() {
            return remainingQuantity;
        }

        public int getGeneratedQuantity() {
            return generatedQuantity;
        }

        public int getMaxChapters() {
            return max_chapters;
        }

        public int getMinChapters() {
            return min_chapters;
        }

        public int getQuantity() {
            return quantity;
        }

        public int getMarks() {
            return marks;
        }

        public int getId() {
            return id;
        }

        public String getPackageId() {
            return packageId;
        }

        public void setPackageId(String packageId) {
            this.packageId = packageId;
        }

        public String getPackageType() {
            return packageType;
        }

        public void setPackageType(String packageType) {
            this.packageType = packageType;
        }

    }

    public static class ChapterEntry implements Serializable {

        @SerializedName("number")
        private int chapterNumber;

        @SerializedName("name")
        private String chapterName;

        @SerializedName("id")
        private int chapterId;


        public int getChapterNumber() {
            return chapterNumber;
        }

        public String getChapterName() {
            return chapterName;
        }

        public int getChapterId() {
            return chapterId;
        }
    }

}
