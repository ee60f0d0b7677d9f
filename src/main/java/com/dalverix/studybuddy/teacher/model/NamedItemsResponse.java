/*
 * Reads a "data" array of name and id pairs and adds a mutable selected flag that callers toggle
 * after parsing.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NamedItemsResponse {

    @Expose
    @SerializedName("data")
    private List<NamedItem> data;

    public List<NamedItem> getData() {
        return data;
    }

    public static class NamedItem {
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("id")
        private int id;
        private boolean selected;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }
}
