/*
 * Data holder for a link record that Gson maps to and from JSON using the keys given in the
 * SerializedName annotations. Only fields marked with Expose are included when Gson is set to
 * require it.
 */
package com.sylerel.medical.app.data.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Link {
    @SerializedName("id")
    @Expose
    public Integer id =0;
    @SerializedName("applicationId")
    @Expose
    public String applicationId="";
    @SerializedName("definition")
    @Expose
    public String definition="";
    @SerializedName("url")
    @Expose
    public String url="";
    @SerializedName("language")
    @Expose
    public String language="en";
    @SerializedName("priority")
    @Expose
    public PRIORITY priority = Link.PRIORITY.LOW;
    /**
     * Each level carries a numeric weight, from HIGH 3 down to LOW 1, readable through getValue.
     */
    public enum PRIORITY {
        HIGH(3), MEDIUM(2), LOW(1);

        private final int value;

        PRIORITY(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Copies every field. All of them hold Integer, String or enum values, which are immutable, so
     * the copy shares no mutable state with obj.
     */
    public Link(Link obj) // copy constructor
    {
        this.id = obj.id;
        this.applicationId = obj.applicationId;
        this.definition = obj.definition;
        this.url = obj.url;
        this.language = obj.language;
        this.priority = obj.priority;
    }
}
