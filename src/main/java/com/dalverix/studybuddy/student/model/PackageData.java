/*
 * Gson model of one package as the server returns it. It holds prices, ratings, validity,
 * availability flags, content totals and links, plus nested type, order, subject, standard,
 * semester and grade objects. Gson fills each field from the JSON key named in its
 * @SerializedName. Keys missing from the response leave primitives at 0 or false and references at
 * null. The class is Serializable, so a parsed instance can go through Java serialization as long
 * as its referenced types also serialize. Only the order type, and grade_id inside Grade, can be
 * changed after parsing.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PackageData implements Serializable {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    /**
     * All prices are whole ints. A JSON value with a fraction, such as 99.5, makes Gson fail the
     * parse rather than round it.
     */
    @SerializedName("sellPrice")
    private int sellPrice;

    @SerializedName("mrp")
    private int mrp;

    @SerializedName("offlineUsbPrice")
    private int offlineUsbPrice;

    @SerializedName("listPrice")
    private int listPrice;

    @SerializedName("offlineSdPrice")
    private int offlineSdPrice;

    /**
     * The two rating keys are stored separately, and neither is derived from the other here.
     * Either reads 0.0 when absent.
     */
    @SerializedName("averageRating")
    private double averageRating;

    @SerializedName("rating")
    private double rating;

    @SerializedName("thumb")
    private String thumb;

    @SerializedName("validity")
    private CreatedDate validity;

    @SerializedName("packageType")
    private PackageType packageType;

    @SerializedName("orderType")
    private OrderType orderType;

    @SerializedName("displayOrder")
    private int displayOrder;

    /**
     * These three link fields are raw strings, and only youtubeUrl has a getter.
     */
    @SerializedName("flipkartUrl")
    private String flipkartUrl;

    @SerializedName("amazonUrl")
    private String amazonUrl;

    @SerializedName("youtubeUrl")
    private String youtubeUrl;


    @SerializedName("totalMinutes")
    private int totalMinutes;

    @SerializedName("totalPages")
    private int totalPages;

    @SerializedName("totalQuestions")
    private int totalQuestions;

    /**
     * Each delivery channel has its own availability flag. A missing key reads as false, so an
     * omitted key cannot be told apart from an explicit false.
     */
    @SerializedName("availableSd")
    private boolean availableSd;

    @SerializedName("availableUsb")
    private boolean availableUsb;

    @SerializedName("availableOnline")
    private boolean availableOnline;

    @SerializedName("subject")
    private Subject subject;

    /**
     * Children and parent use the lighter ParentPackageData model. Entries in the tree are
     * therefore not full PackageData objects, and they lack the nested subject object, grade and
     * template fields.
     */
    @SerializedName("children")
    private List<ParentPackageData> children;

    @SerializedName("standard")
    private Standard standard;

    @SerializedName("semester")
    private Semester semester;

    @SerializedName("grade")
    private Grade grade;

    @SerializedName("reviewGiven")
    private boolean reviewGiven;

    @SerializedName("ratingGiven")
    private boolean ratingGiven;


    @SerializedName("parent")
    private ParentPackageData parent;

    /**
     * The display flag arrives as an int, not a boolean, so it must be compared as a number.
     */
    @SerializedName("isDisplay")
    private int isDisplay;

    /**
     * Unlike its neighbours, this key is snake_case, so the JSON must send total_reviews spelled
     * exactly that way.
     */
    @SerializedName("total_reviews")
    private int total_reviews;

    @SerializedName("mediaStoragePrice")
    private MediaStoragePrice mediaStoragePrice;
    /**
     * The templates reuse the nested type from CustomTestPack, so the JSON shape must match that
     * class.
     */
    @SerializedName("questionPaperTemplate")
    private List<CustomTestPack.QuestionPaperTemplate> questionPaperTemplate;

    public List<CustomTestPack.QuestionPaperTemplate> getQuestionPaperTemplate() {
        return questionPaperTemplate;
    }

    /**
     * Returns null when the response has no extra object.
     */
    public Extra getExtra() {
        return extra;
    }

    @SerializedName("extra")
    private Extra extra;

    /**
     * Extra carries a total plus a list of templates. Each template has marks, a template unit id
     * and a quantity.
     */
    public static class Extra implements Serializable {
        @SerializedName("total")
        private int total;
        @SerializedName("template")
        private List<Template> template;

        public int getTotal() {
            return total;
        }

        public List<Template> getTemplate() {
            return template;
        }

        public static class Template implements Serializable {
            @SerializedName("marks")
            private int marks;
            /**
             * The unit id is read from JSON but has no getter.
             */
            @SerializedName("package_template_unit_id")
            private int package_template_unit_id;
            @SerializedName("qty")
            private int qty;

            public int getMarks() {
                return marks;
            }

            public int getQty() {
                return qty;
            }
        }
    }

    /**
     * Grade keeps its own id and a separate grade_id. getId and getGradeId return different keys,
     * and setGradeId overwrites only grade_id after parsing.
     */
    public static class Grade implements Serializable {
        @SerializedName("id")
        private int id;
        @SerializedName("grade_id")
        private int grade_id;
        @SerializedName("name")
        private String name;
        @SerializedName("label")
        private String label;

        public int getGradeId() {
            return grade_id;
        }

        public void setGradeId(int grade_id) {
            this.grade_id = grade_id;
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getName() {
            return name;
        }
    }

    public Grade getGrade() {
        return grade;
    }

    public boolean isRatingGiven() {
        return ratingGiven;
    }

    public boolean isReviewGiven() {
        return reviewGiven;
    }

    public List<ParentPackageData> getChildren() {
        return children;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    /**
     * Replaces the parsed order type on this same instance, so anyone holding the object sees the
     * change.
     */
    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public ParentPackageData getParent() {
        return parent;
    }

    public Subject getSubject() {
        return subject;
    }

    public Semester getSemester() {
        return semester;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getSellPrice() {
        return sellPrice;
    }

    public int getOfflineUsbPrice() {
        return offlineUsbPrice;
    }

    public int getOfflineSdPrice() {
        return offlineSdPrice;
    }

    public CreatedDate getValidity() {
        return validity;
    }

    public double getAverageRating() {
        return averageRating;
    }

    public double getRating() {
        return rating;
    }

    public String getThumb() {
        return thumb;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public int getTotalMinutes() {
        return totalMinutes;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public Standard getStandard() {
        return standard;
    }

    public PackageType getPackageType() {
        return packageType;
    }
}
