package com.zalvavex.cpb.model;

import org.json.JSONObject;

/**
 * The "sp" object of the ad list.
 */
public class Spinfo {

    private JSONObject json;

    /**
     * Keeps the given object itself, without copying or checking it.
     */
    public Spinfo(JSONObject json) {
        this.json = json;
    }
}
