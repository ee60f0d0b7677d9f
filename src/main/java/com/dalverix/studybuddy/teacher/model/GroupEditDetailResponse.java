/*
 * Parses the data used to edit a group: Data holds the GroupData plus an igssm list whose entries
 * expose only an int id.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GroupEditDetailResponse implements Serializable {

    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        @SerializedName("group")
        private GroupData group;
        /**
         * Each Igssm entry keeps just its id; Gson ignores any other keys in those JSON objects
         * because no field matches them.
         */
        @SerializedName("igssm")
        private List<Igssm> igssm;

        public GroupData getGroup() {
            return group;
        }

        public List<Igssm> getIgssm() {
            return igssm;
        }

        public static class Igssm implements Serializable {
            @SerializedName("id")
            private int id;

            public int getId() {
                return id;
            }
        }
    }
}
