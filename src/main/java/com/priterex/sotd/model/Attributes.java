/*
 * Holds a sermon's texts, links and scripture references as Gson reads them from the API's
 * "attributes" object. Its getters feed SOTDStatementMaker, which writes each text as an escaped
 * SQL literal, or as NULL when it is null.
 */
package com.priterex.sotd.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Attributes {
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("subtitle")
    private String subtitle;
    @Expose
    @SerializedName("web-url")
    private String webUrl;
    @Expose
    @SerializedName("audio-stream-url")
    private String audioStreamUrl;
    /**
     * Starts empty, so a sermon whose JSON has no such key reads as an empty list rather than
     * null. The setter or an explicit JSON null can still make it null.
     */
    @Expose
    @SerializedName("scripture-references")
    private List<String> scriptureReferences = new ArrayList<String>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getAudioStreamUrl() {
        return audioStreamUrl;
    }

    public void setAudioStreamUrl(String audioStreamUrl) {
        this.audioStreamUrl = audioStreamUrl;
    }

    public List<String> getScriptureReferences() {
        return scriptureReferences;
    }

    public void setScriptureReferences(List<String> scriptureReferences) {
        this.scriptureReferences = scriptureReferences;
    }
}
