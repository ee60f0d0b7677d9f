/*
 * Gson model of a standard with its board, medium and grade identifiers, its names, and nested
 * medium and board objects. It also carries a local selection flag.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Standard implements Serializable {
    @SerializedName("id")
    private int id;

    /**
     * Accepts either classNumber or class_number when reading.
     */
    @SerializedName(value = "classNumber", alternate = {"class_number"})
    private String classNumber;

    @SerializedName("name")
    private String name;

    /**
     * grade_id is a String, while the board and medium ids are ints. Those int ids sit beside the
     * full Board and Medium objects with nothing keeping them in step, and setBoardId and
     * setMediumId change only the ints.
     */
    @SerializedName("grade_id")
    private String gradeId;

    @SerializedName("board_id")
    private int boardId;

    @SerializedName("medium_id")
    private int mediumId;

    @SerializedName("semester")
    private String semester;

    @SerializedName("board_name")
    private String boardName;

    @SerializedName("medium")
    private Medium medium;

    @SerializedName("board")
    private Board board;

    /**
     * isSelected is public and starts false when Gson uses the no-arg constructor. Callers can
     * flip it directly, and it travels with the object through Java serialization.
     */
    public boolean isSelected = false;


    public String getBoardName() {
        return boardName;
    }

    public String getGradeId() {
        return gradeId;
    }

    public int getMediumId() {
        return mediumId;
    }

    public void setMediumId(int mediumId) {
        this.mediumId = mediumId;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Medium getMedium() {
        return medium;
    }

    public Board getBoard() {
        return board;
    }
}
