/*
 * Gson maps one topic's content into a status flag and a single Data object. Data holds the
 * topic's ids, its quizzes grouped by state, its notes and videos, package data and bookmark
 * counts. Callers read getData() and then getQuizzes(), getNotes() or getVideos(). Videos is also
 * Parcelable and writes and reads its fields in one fixed order so it can pass through an Android
 * Parcel; the other types rely on Serializable. Fields missing from the JSON stay null or 0.
 */
package com.dalverix.studybuddy.student.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Topic_data implements Serializable
{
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
        @SerializedName("name")
        private String name;
        @SerializedName("number")
        private int number;
        /**
         * standard_id arrives as a string, while subject_id and semester_id are ints.
         */
        @SerializedName("standard_id")
        private String standardId;
        @SerializedName("subject_id")
        private int subjectId;
        @SerializedName("semester_id")
        private int semesterId;

        @SerializedName("quizzes")
        private Quizzes quizzes;

        @SerializedName("notes")
        private List<Notes> notes;

        @SerializedName("videos")
        private List<Videos> videos;

        @SerializedName("package")
        private PackageData packageData;

        @SerializedName("bookmarkedNotes")
        private int bookmarkedNotes;

        @SerializedName("bookmarkedVideos")
        private int bookmarkedVideos;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getNumber() {
            return number;
        }

        public PackageData getPackageData() {
            return packageData;
        }

        public List<Videos> getVideos() {
            return videos;
        }

        public List<Notes> getNotes() {
            return notes;
        }

        public Quizzes getQuizzes() {
            return quizzes;
        }
    }

    /**
     * Quizzes holds separate lists of the same Tests shape, one per JSON key, and each list is
     * null when its key is absent.
     */
    public static class Quizzes implements Serializable {
        @SerializedName("completed")
        public List<Tests> completed;

         @SerializedName("all")
        public List<Tests> all;

         @SerializedName("inProgress")
        public List<Tests> inProgress;

         @SerializedName("new")
        public List<Tests> mnew;

        /**
         * bookmarked has no annotation, so Gson fills it only from a key named bookmarked;
         * otherwise it stays null for code to fill.
         */
        public List<Tests> bookmarked;

        public static class Tests implements Serializable {
            @SerializedName("id")
            public int id;
            @SerializedName("name")
            public String name;
            @SerializedName("duration")
            public int duration;
            @SerializedName("quiz_status")
            public String quiz_status;
            @SerializedName("result_id")
            public String result_id;
            @SerializedName("total_question")
            public int total_question;
            @SerializedName("total_attempted")
            public int total_attempted;
            /**
             * marks_obtained, time_spent, result_id and is_bookmarked are strings here, so numeric
             * checks need parsing, unlike the int flags on Notes.
             */
            @SerializedName("marks_obtained")
            public String marks_obtained;
            @SerializedName("time_spent")
            public String time_spent;
            @SerializedName("is_bookmarked")
            public String is_bookmarked;
        }
    }

    public static class Notes implements Serializable {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("pages")
        public int pages;

        @SerializedName("url")
        public String url;

        @SerializedName("size")
        public String size;

        @SerializedName("is_watched")
        public int is_watched;

        @SerializedName("is_bookmarked")
        public int is_bookmarked;

        @SerializedName("chapter_id")
        public int chapter_id;

        @SerializedName("bookmarked")
        public int bookmarked;

    }

    /**
     * Videos has no no-arg constructor, so Gson creates it without running a constructor and sets
     * the final fields by reflection; the Parcel constructor serves CREATOR.
     */
    public static class Videos implements Parcelable, Serializable {
        @SerializedName("id")
        public final int id;
        @SerializedName("name")
        public final String name;
        @SerializedName("duration")
        public final double duration;
        @SerializedName("size")
        final String size;
        @SerializedName("thumb")
        public final String thumb;
        @SerializedName("url")
        final String url;
        @SerializedName("rating")
        public final String rating;
        @SerializedName("is_watched")
        public final int is_watched;
        @SerializedName("is_bookmarked")
        public final int is_bookmarked;
        @SerializedName("bookmarked")
        final int bookmarked;
        @SerializedName("number")
        public final String number;

        @SerializedName("topic")
        public Topic topic;

        /**
         * Reads the fields in exactly the order writeToParcel writes them: id, name, duration,
         * size, thumb, url, rating, bookmarked, is_watched, is_bookmarked, number. Changing either
         * side alone would shift every later value. topic is not read, so a Videos rebuilt from a
         * Parcel has a null topic.
         */
        Videos(Parcel in) {
            id = in.readInt();
            name = in.readString();
            duration = in.readDouble();
            size = in.readString();
            thumb = in.readString();
            url = in.readString();
            rating = in.readString();
            bookmarked = in.readInt();
            is_watched = in.readInt();
            is_bookmarked = in.readInt();
            number = in.readString();
        }

        /**
         * Videos carries its own Chapter and Topic types, separate from TestResultData's, so the
         * two sets are not interchangeable; this Chapter has no semester.
         */
        public static class Chapter implements Serializable {
            @SerializedName("id")
            public int id;
            @SerializedName("name")
            public String name;
            @SerializedName("number")
            public int number;
            @SerializedName("standard")
            public Standard standard;
            @SerializedName("subject")
            public Subject subject;
        }
        public static class Topic implements Serializable {
            @SerializedName("id")
            public int id;
            @SerializedName("name")
            public String name;
            @SerializedName("number")
            public int number;
            @SerializedName("chapter")
            public Chapter chapter;
        }

        /**
         * CREATOR is the static field Android looks up to rebuild a Videos from a Parcel; newArray
         * returns an array of nulls of the requested size.
         */
        public static final Creator<Videos> CREATOR = new Creator<Videos>() {
            @Override
            public Videos createFromParcel(Parcel in) {
                return new Videos(in);
            }

            @Override
            public Videos[] newArray(int size) {
                return new Videos[size];
            }
        };

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Write order must match the Parcel constructor's read order. bookmarked, is_watched
            // and is_bookmarked are all ints, so swapping them would not fail but would put values
            // in the wrong fields.
            parcel.writeInt(id);
            parcel.writeString(name);
            parcel.writeDouble(duration);
            parcel.writeString(size);
            parcel.writeString(thumb);
            parcel.writeString(url);
            parcel.writeString(rating);
            parcel.writeInt(bookmarked);
            parcel.writeInt(is_watched);
            parcel.writeInt(is_bookmarked);
            parcel.writeString(number);
        }

        /**
         * Returns 0 because no field is a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }
    }
}
