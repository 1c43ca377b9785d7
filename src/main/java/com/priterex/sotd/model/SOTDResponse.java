package com.priterex.sotd.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Response body that Gson maps from the "data", "links" and "jsonapi" keys.
 */
public class SOTDResponse {
    /**
     * Starts as an empty list, so a body without a "data" key yields an empty list rather than
     * null.
     */
    @Expose
    @SerializedName("data")
    private List<SOTD> data = new ArrayList<SOTD>();
    @Expose
    @SerializedName("links")
    private Links links;
    @Expose
    @SerializedName("jsonapi")
    private Jsonapi jsonapi;

    /**
     * @return The data
     */
    public List<SOTD> getData() {
        return data;
    }

    /**
     * @param data The data
     */
    public void setData(List<SOTD> data) {
        this.data = data;
    }

    /**
     * @return The links
     */
    public Links getLinks() {
        return links;
    }

    /**
     * @param links The links
     */
    public void setLinks(Links links) {
        this.links = links;
    }

    /**
     * @return The jsonapi
     */
    public Jsonapi getJsonapi() {
        return jsonapi;
    }

    /**
     * @param jsonapi The jsonapi
     */
    public void setJsonapi(Jsonapi jsonapi) {
        this.jsonapi = jsonapi;
    }
}
