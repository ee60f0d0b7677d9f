/*
 * Gson maps a submitted test's result into public, mutable fields: a status flag and one Data
 * object. Data holds the quiz, score counts, completion time, user, class graph figures, answer
 * key and strong and weak areas. Weak_area and Result reuse Quiz, Chapter and User, so the same
 * shapes appear at several depths. Fields without @SerializedName are matched by Gson on their
 * Java names or left for calling code to fill. Every nested type declared here implements
 * Serializable.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TestResultData implements Serializable {

    @SerializedName("status")
    public boolean status;
    /**
     * The field shares the name Data with its type, so code reaches it as result.Data and its
     * nested classes as TestResultData.Data.Quiz and so on.
     */
    @SerializedName("data")
    public Data Data;
    public static class Data implements Serializable {

        @SerializedName("quiz")
        public  Quiz quiz;

        @SerializedName("id")
        public  int id;

        @SerializedName("marksObtained")
        public  int marksObtained;

        @SerializedName("totalCorrectAnswers")
        public  int totalCorrectAnswers;

        @SerializedName("totalWrongAnswers")
        public  int totalWrongAnswers;

        @SerializedName("totalUnanswerd")
        public  int totalUnanswerd;

        @SerializedName("totalQuestionAttempted")
        public  int totalQuestionAttempted;

        @SerializedName("totalSkipped")
        public  int totalSkipped;

        @SerializedName("totalQuestions")
        public  int totalQuestions;

        @SerializedName("correctMark")
        public  int correctMark;

        @SerializedName("wrongMark")
        public  int wrongMark;

        @SerializedName("totalMarks")
        public  int totalMarks;

        @SerializedName("totalTimeTaken")
        public  int totalTimeTaken;

        @SerializedName("percentage")
        public  String percentage;

        /**
         * completed_on arrives as a JSON object with date text, timezone type and timezone name
         * rather than as a plain string.
         */
        @SerializedName("completed_on")
        public  Completed_on completed_on;

        @SerializedName("user")
        public  User user;

        @SerializedName("gdata")
        public  GraphData graphData;

        @SerializedName("answerKey")
        public  List<AnswerKey> answerKey;

        /**
         * strong_area and weak_area both use Weak_area, so a strong area has the same shape as a
         * weak one: result, chapter and topic.
         */
        @SerializedName("strong_area")
        public  List<Weak_area> strong_area;

        @SerializedName("weak_area")
        public  List<Weak_area> weak_area;

        public   List<Weak_area> weak_area1;

        public   List<Weak_area> strong_area1;

        public  List<Chapters > chapters;

        /**
         * Chapters has no annotations, so its fields map only to JSON keys with identical,
         * case-sensitive names such as TotalQuestion; its percentage is text, like the one on
         * Data.
         */
        public   static  class Chapters implements Serializable {
            public int   id;
            public String   name;
            public int  TotalQuestion;
            public int  TotalRightQuestion;
            public int  TotalWrongQuestion;
            public int  TotalUnansweredQuestion;
            public int  TotalMark;
            public int  chapterNumber;
            public String  percentage;
        }

        /**
         * Quiz is shared by Data and Result; subjectId is held as a string, while duration and
         * quizType are ints.
         */
        public static class Quiz implements Serializable {
            @SerializedName("id")
            public  int id;

            @SerializedName("name")
            public  String name;

            @SerializedName("totalQuestion")
            public  int totalQuestion;

            @SerializedName("quizType")
            public  int quizType;

            @SerializedName("instruction")
            public  String instruction;

            @SerializedName("duration")
            public  int duration;

            @SerializedName("subjectId")
            public  String subjectId;

            @SerializedName("chapter")
            public  Chapter chapter;

            @SerializedName("activeDateTime")
            public  ActiveDateTime activeDateTime;

            @SerializedName("isDpt")
            public  boolean isDpt;
        }


        /**
         * ActiveDateTime and Completed_on have the same three fields but are separate types, so
         * one cannot be passed where the other is expected.
         */
        public static class ActiveDateTime implements Serializable {
            @SerializedName("date")
            public  String date;

            @SerializedName("timezone_type")
            public  int timezone_type;

            @SerializedName("timezone")
            public  String timezone;

        }

        /**
         * Chapter links to its Semester, Standard and Subject objects and is reused by Quiz, Topic
         * and Weak_area.
         */
        public static class Chapter implements Serializable {
            @SerializedName("id")
            public  int id;

            @SerializedName("name")
            public  String name;

            @SerializedName("number")
            public  int number;

            @SerializedName("semester")
            public  Semester semester;

            @SerializedName("standard")
            public  Standard standard;

            @SerializedName("subject")
            public  Subject subject;
        }

        public static class Completed_on  implements Serializable {
            @SerializedName("date")
            public  String date;

            @SerializedName("timezone_type")
            public  int timezone_type;

            @SerializedName("timezone")
            public  String timezone;

        }

        /**
         * GraphData holds its scores as ints but avgTimeTaken and classAvg as text, so those two
         * need parsing before any arithmetic.
         */
        public static class GraphData implements Serializable {
            @SerializedName("avgClassScore")
            public  int avgClassScore;

            @SerializedName("highScore")
            public  int highScore;

            @SerializedName("lowScore")
            public  int lowScore;

            @SerializedName("avgTimeTaken")
            public  String avgTimeTaken;

            @SerializedName("classAvg")
            public  String classAvg;
        }

        /**
         * AnswerKey uses snake_case keys, unlike the rest of this response, and stores is_skipped,
         * is_flagged and mark as ints. questionNumber has no annotation, so it stays 0 unless the
         * JSON has a questionNumber key or code sets it.
         */
        public static class AnswerKey implements Serializable {
            @SerializedName("id")
            public  int id;

            public  int questionNumber;

            @SerializedName("question")
            public  String question;

            @SerializedName("option_one")
            public  String option_one;

            @SerializedName("option_two")
            public  String option_two;

            @SerializedName("option_three")
            public  String option_three;

            @SerializedName("option_four")
            public  String option_four;

            @SerializedName("correct_option")
            public  String correct_option;

            @SerializedName("answer_description")
            public  String answer_description;

            @SerializedName("ans")
            public  String ans;

            @SerializedName("is_skipped")
            public  int is_skipped;

            @SerializedName("is_flagged")
            public  int is_flagged;

            @SerializedName("mark")
            public  int mark;

        }

        public static class Topic implements Serializable {
            @SerializedName("id")
            public  int id;
            @SerializedName("name")
            public  String name;
            @SerializedName("number")
            public  int number;
            @SerializedName("chapter")
            public  Chapter chapter;
        }

        /**
         * topics starts as an empty list because Weak_area has a no-arg constructor that Gson
         * runs, so code can add topics without a null check when the JSON lacks that key.
         */
        public static class Weak_area implements Serializable {
            @SerializedName("id")
            public  int id;

            @SerializedName("result")
            public   Result result;

            @SerializedName("chapter")
            public  Chapter chapter;

            @SerializedName("topic")
            public  Topic topic;

            public List<Topic> topics=new ArrayList<>();

        }

        /**
         * Result repeats the score fields of Data for one linked result, with its own user and
         * quiz.
         */
        public static class Result implements Serializable {
            @SerializedName("id")
            public  int id;

            @SerializedName("marksObtained")
            public  int marksObtained;

            @SerializedName("totalCorrectAnswers")
            public  int totalCorrectAnswers;

            @SerializedName("totalWrongAnswers")
            public  int totalWrongAnswers;

            @SerializedName("totalUnanswerd")
            public  int totalUnanswerd;

            @SerializedName("totalQuestionAttempted")
            public  int totalQuestionAttempted;

            @SerializedName("totalSkipped")
            public  int totalSkipped;

            @SerializedName("totalQuestions")
            public  int totalQuestions;

            @SerializedName("correctMark")
            public  int correctMark;

            @SerializedName("wrongMark")
            public  int wrongMark;

            @SerializedName("totalMarks")
            public  int totalMarks;

            @SerializedName("totalTimeTaken")
            public  int totalTimeTaken;

            @SerializedName("percentage")
            public  String percentage;

            @SerializedName("user")
            public  User user;

            @SerializedName("quiz")
            public  Quiz quiz;

        }

    }

}
