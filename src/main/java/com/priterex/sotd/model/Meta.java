package com.priterex.sotd.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Meta {
    /** The days a sermon is given on; the first one places it in the year. */
    @Expose
    @SerializedName("syndications")
    private List<Syndication> syndications = new ArrayList<Syndication>();

    public List<Syndication> getSyndications() {
        return syndications;
    }

    public void setSyndications(List<Syndication> syndications) {
        this.syndications = syndications;
    }
}
