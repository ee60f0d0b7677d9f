/*
 * Gson model of a date object made of a date string, a timezone type number and a timezone name.
 * Only the date string has a getter.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CreatedDate implements Serializable
{
    @SerializedName("date")
    private String date;

    @SerializedName("timezone_type")
    private int timezoneType;

    @SerializedName("timezone")
    private String timezone;

    public String getDate() {
        return date;
    }

    /**
     * Renders all three fields, with the two strings in single quotes, e.g. CreatedDate{date='x',
     * timezoneType=3, timezone='UTC'}.
     */
    @Override
    public String toString() {
        return "CreatedDate{" +
                "date='" + date + '\'' +
                ", timezoneType=" + timezoneType +
                ", timezone='" + timezone + '\'' +
                '}';
    }
}
