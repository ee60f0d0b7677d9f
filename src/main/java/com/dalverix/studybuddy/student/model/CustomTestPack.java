/*
 * Gson model of a tree of test packs. The response holds a list of Data, each Data holds a list of
 * Subjects, and each subject holds a list of Chapter entries and a list of QuestionPaperTemplate
 * entries. A chapter's Extra holds a total and a list of Template entries. Template and
 * QuestionPaperTemplate both expose getPackageTemplateUnitId, so entries from the two lists can be
 * paired by that value. quantity on QuestionPaperTemplate is the only field with a setter, so it
 * is the one value callers can change after parsing.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CustomTestPack implements Serializable
{
    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * One pack: its type number, its name and the subjects it covers. getPackageType returns 0
     * when the key is missing.
     */
    public static class Data implements Serializable
    {
        @SerializedName("package_type")
        private int package_type;

        @SerializedName("package_name")
        private String package_name;

        @SerializedName("subjects")
        private List<Subjects> subjects;

        public List<Subjects> getSubjects() {
            return subjects;
        }

        public int getPackageType() {
            return package_type;
        }
    }

    /**
     * One subject inside a pack. It holds its chapters, the paper templates on offer, chapter
     * limits, thumbnails, a rating and the id and name of the pack it belongs to.
     */
    public static class Subjects implements Serializable
    {
        @SerializedName("subject_name")
        private String subject_name;

        @SerializedName("chapters")
        private List<Chapter> chapters;

        @SerializedName("questionPaperTemplate")
        private List<QuestionPaperTemplate> questionPaperTemplate;

        /**
         * minChapters and maxChapters are ints, so a missing key reads as 0 for each.
         */
        @SerializedName("minChapters")
        private int minChapters;

        @SerializedName("subject_id")
        private int subject_id;

        @SerializedName("maxChapters")
        private int maxChapters;

        @SerializedName("package_thumb")
        private String package_thumb;

        @SerializedName("subject_thumb")
        private String subject_thumb;

        /**
         * rating is a string here, while average_rating, read from its own key, is an int.
         */
        @SerializedName("rating")
        private String rating;

        @SerializedName("package_id")
        private int package_id;

        @SerializedName("package_name")
        private String package_name;

        @SerializedName("average_rating")
        private int average_rating;

        public String getRating() {
            return rating;
        }

        public List<Chapter> getChapters() {
            return chapters;
        }

        public List<QuestionPaperTemplate> getQuestionPaperTemplate() {
            return questionPaperTemplate;
        }

        public String getPackageThumb() {
            return package_thumb;
        }

        public String getSubjectName() {
            return subject_name;
        }

        public int getPackageId() {
            return package_id;
        }

     }

    /**
     * One chapter entry, whose template quantities live in its Extra object.
     */
    public static class Chapter implements Serializable
    {
        @SerializedName("userId")
        private String userId;

        @SerializedName("extra")
        private Extra extra;

        @SerializedName("id")
        private int id;

        /**
         * package is a Java keyword, so the field is named pckg and SerializedName binds it to the
         * "package" key.
         */
        @SerializedName("package")
        private String pckg;

        public Extra getExtra() {
            return extra;
        }
    }


    /**
     * Holds a total and the per-template breakdown for a chapter. getTemplate returns null when
     * the "template" key is absent.
     */
    public static class Extra implements Serializable
    {
        @SerializedName("total")
        private int total;

        @SerializedName("template")
        private List<Template> template;

        public List<Template> getTemplate() {
            return template;
        }

        /**
         * One breakdown row: marks, a quantity and the template unit id that links it to a
         * QuestionPaperTemplate with the same id.
         */
        public static class Template implements Serializable{

            @SerializedName("marks")
            private int marks;

            @SerializedName("qty")
            private int qty;

            @SerializedName("package_template_unit_id")
            private int package_template_unit_id;

            public int getQty() {
                return qty;
            }

            public int getPackageTemplateUnitId() {
                return package_template_unit_id;
            }

        }
    }

    /**
     * One paper template a subject offers, with its marks, time, prices, expiry and quantity.
     */
    public static class QuestionPaperTemplate implements Serializable
    {
        @SerializedName("template_id")
        private int template_id;

        @SerializedName("marks")
        private int marks;

        @SerializedName("expiryType")
        private String expiryType;

        @SerializedName("name")
        private String name;

        @SerializedName("timeInMinutes")
        private int timeInMinutes;

        @SerializedName("package_template_unit_id")
        private int package_template_unit_id;

        /**
         * priceWithEvaluation is kept as a string, while priceWithoutEvaluation is an int. Callers
         * that compare or add the two must parse the first.
         */
        @SerializedName("priceWithEvaluation")
        private String priceWithEvaluation;

        @SerializedName("priceWithoutEvaluation")
        private int priceWithoutEvaluation;

        @SerializedName("amountPaid")
        private String amountPaid;

        @SerializedName("quantity")
        private int quantity;

        @SerializedName("expiry")
        private String expiry;

        /**
         * The JSON keys isAllChaptersEverywhere and isDeleted are bound explicitly. Gson then
         * fills these boolean fields by their annotated names, not by bean naming rules.
         */
        @SerializedName("isAllChaptersEverywhere")
        private boolean isAllChaptersEverywhere;

        @SerializedName("isDeleted")
        private boolean isDeleted;

        public int getPackageTemplateUnitId() {
            return package_template_unit_id;
        }


        public int getMarks() {
            return marks;
        }

        public String getName() {
            return name;
        }

        public String getExpiry() {
            return expiry;
        }

        public String getPriceWithEvaluation() {
            return priceWithEvaluation;
        }

        /**
         * Overwrites the parsed quantity. getQuantity then returns the last value set, or the
         * parsed value, or 0 if the key was missing and nothing was set.
         */
        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public int getQuantity() {
            return quantity;
        }
    }

}
