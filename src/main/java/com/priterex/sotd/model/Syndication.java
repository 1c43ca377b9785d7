/*
 * One day of the year a sermon is given on, read by Gson from the "meta" object.
 * SyndicationsStatementMaker stores day and month as integers and selects a day's rows by that
 * pair.
 */
package com.priterex.sotd.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Syndication {
    /**
     * May be null, and is then stored as SQL NULL.
     */
    @Expose
    @SerializedName("syndicated-to")
    private String syndicatedTo;
    /** Day of the month, from 1. */
    @Expose
    @SerializedName("day")
    private int day;
    /** Month, from 1 for January. */
    @Expose
    @SerializedName("month")
    private int month;

    public String getSyndicatedTo() {
        return syndicatedTo;
    }

    public void setSyndicatedTo(String syndicatedTo) {
        this.syndicatedTo = syndicatedTo;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
