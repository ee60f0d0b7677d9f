/*
 * Gson model of a package as it appears inside PackageData as a parent or child. Many keys accept
 * both camelCase and snake_case spellings through their alternate names, so the same class parses
 * either form of response. When writing JSON, Gson uses only the first name. Only the id, name,
 * rating, thumb, totals and package type have getters.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ParentPackageData implements Serializable {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("packageType")
    private PackageType packageType;

    /**
     * These ids are Strings while the package id is an int, so compare them as text or parse them
     * first.
     */
    @SerializedName("package_type_id")
    private String packageTypeId;

    @SerializedName("parent_id")
    private String parentId;

    @SerializedName("description")
    private String description;

    /**
     * Either sellPrice or sell_price fills this field. If a response holds both, the value Gson
     * reads last wins.
     */
    @SerializedName(value = "sellPrice", alternate = {"sell_price"})
    private int sellPrice;

    @SerializedName("mrp")
    private int mrp;

    @SerializedName(value = "offlineUsbPrice", alternate = {"offline_usb_price"})
    private int offlineUsbPrice;

    @SerializedName("subject_id")
    private String subjectId;

    @SerializedName("standard_id")
    private String standardId;

    /**
     * The full Standard object sits beside the raw standard_id string, and nothing here checks
     * that the two agree.
     */
    @SerializedName("standard")
    private Standard standard;

    @SerializedName(value = "listPrice", alternate = {"list_price"})
    private int listPrice;

    @SerializedName(value = "offlineSdPrice", alternate = {"offline_sd_price"})
    private int offlineSdPrice;

    @SerializedName(value = "averageRating", alternate = {"average_rating"})
    private double averageRating;

    @SerializedName("thumb")
    private String thumb;

    @SerializedName("validity")
    private CreatedDate validity;

    @SerializedName(value = "displayOrder", alternate = {"display_order"})
    private int displayOrder;

    @SerializedName(value = "flipkartUrl", alternate = {"flipkart_url"})
    private String flipkartUrl;

    @SerializedName(value = "amazonUrl", alternate = {"amazon_url"})
    private String amazonUrl;

    @SerializedName(value = "youtubeUrl", alternate = {"youtube_url"})
    private String youtubeUrl;


    @SerializedName(value = "totalMinutes", alternate = {"total_minutes"})
    private int totalMinutes;

    @SerializedName(value = "totalPages", alternate = {"total_pages"})
    private int totalPages;

    @SerializedName(value = "totalQuestions", alternate = {"total_questions"})
    private int totalQuestions;

    @SerializedName(value = "availableSd", alternate = {"available_sd"})
    private boolean availableSd;

    @SerializedName(value = "availableUsb", alternate = {"available_usb"})
    private boolean availableUsb;

    @SerializedName(value = "availableOnline", alternate = {"available_online"})
    private boolean availableOnline;

    /**
     * isDisplay has no snake_case alternate, unlike most fields here.
     */
    @SerializedName("isDisplay")
    private int isDisplay;

    private List<CourseDetailData.ChapterData> chapters = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getAverageRating() {
        return averageRating;
    }

    public String getThumb() {
        return thumb;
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


    public PackageType getPackageType() {
        return packageType;
    }
}
