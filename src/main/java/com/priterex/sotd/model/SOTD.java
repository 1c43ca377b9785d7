package com.priterex.sotd.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One sermon of the API's "data" list. The playback position and length are kept locally and
 * travel with the sermon when it is handed to a page as JSON.
 */
public class SOTD {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("attributes")
    private Attributes attributes;
    @Expose
    @SerializedName("meta")
    private Meta meta;
    /** Milliseconds. */
    private int lastPosition;
    /** Milliseconds. */
    private int lastKnownLength;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public int getLastKnownLength() {
        return lastKnownLength;
    }

    public void setLastKnownLength(int lastKnownLength) {
        this.lastKnownLength = lastKnownLength;
    }
}
