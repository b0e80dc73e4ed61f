package com.zalvavex.cpb.model;

import org.json.JSONObject;

/**
 * The "app" object of the ad list.
 */
public class Appinfo {

    private JSONObject json;

    /**
     * Keeps the given object itself, without copying or checking it.
     */
    public Appinfo(JSONObject json) {
        this.json = json;
    }
}
