/*
 * Holds a named group of intro images and subjects that is built in code rather than from JSON.
 * Both lists start empty, and callers add entries through the list references the getters return,
 * since neither list has a setter.
 */
package com.dalverix.studybuddy.student.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class CetData implements Serializable {
    private String name;
    private List<IntroData> images = new ArrayList<>();
    /**
     * Initialized here so getSubjects never returns null on a new instance; additions through the
     * returned list change this object directly.
     */
    private List<Subjects> subjects = new ArrayList<>();
    private int id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<IntroData> getImages() {
        return images;
    }

    public List<Subjects> getSubjects() {
        return subjects;
    }

    public static class Subjects implements Serializable {

        public String getName() {
            return name;
        }

        private String name;
        private String imgUrl;
        private int color;

        /**
         * Sets all three fields once; no setters follow, so a Subjects entry can't change after it
         * is constructed.
         */
        public Subjects(String name, String imgUrl, int color) {
            this.name = name;
            this.imgUrl = imgUrl;
            this.color = color;
        }
    }

    public static class IntroData implements Serializable {
        private String name;
        private String imgUrl;

        public IntroData(String name, String imgUrl) {
            this.name = name;
            this.imgUrl = imgUrl;
        }

        public String getName() {
            return name;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
