package com.zalvavex.cpb.model;

import org.json.JSONObject;

/**
 * One ad, read from its JSON object. Each getter gives null where the key is absent.
 */
public class Adinfo {

    private JSONObject json;

    /**
     * Never throws: a string that is not a JSON object gives an ad with no values.
     */
    public Adinfo(String json) {
        try {
            this.json = new JSONObject(json);
        } catch (Exception e) {
            this.json = new JSONObject();
        }
    }

    /**
     * Keeps this very object, so later changes to it show in the getters.
     */
    public Adinfo(JSONObject json) {
        this.json = json;
    }

    private String get(String key) {
        // Absent keys and JSON null give null; any other value gives its string form, so a number
        // 5 gives "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getAppid() {
        return get("appid");
    }

    public String getName() {
        return get("name");
    }

    public String getText() {
        return get("text");
    }

    public String getImg1() {
        return get("img1");
    }

    public String getLink() {
        return get("link");
    }

    public String getCpb_clk_log() {
        return get("cpb_clk_log");
    }

    public String getXd_clk_log() {
        return get("xd_clk_log");
    }

    public String getXd_imp_log() {
        return get("xd_imp_log");
    }

    /**
     * The JSON of the ad, from which new Adinfo(String) builds it again.
     */
    public String toString() {
        return json.toString();
    }
}
