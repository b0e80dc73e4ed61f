/*
 * Parses one JSON document into an app record, an sp record and a list of ad records, each read
 * from its own top-level key. Each part is parsed on its own, so a missing or malformed part
 * leaves only that field null, or the list short, while the other parts still load. After
 * construction the object is a plain holder with getters and setters.
 */
package com.zalvavex.cpb.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zalvavex.cpb.Setting;

public class Cpbinfo {

    /**
     * The app information
     */
    private Appinfo appinfo = null;
    /**
     * The app and sp belonging
     */
    private Spinfo sp = null;

    /**
     * The list save the ad info.
     */
    private List<Adinfo> ads = null;

    /**
     * Every constructor runs this first, so ads starts as an empty list rather than null.
     */
    public Cpbinfo() {
        ads = new ArrayList<Adinfo>();
    }

    /**
     * A null or unparsable string gives null app and sp and an empty ads list.
     */
    public Cpbinfo(String json) {
        this();
        if (json != null) {
            JSONObject job;
            try {
                job = new JSONObject(json);
            } catch (JSONException e) {
                job = null;
            }
            if (job != null) {
                try {
                    appinfo = new Appinfo(job
                            .getJSONObject(Setting.JSON_APP));
                } catch (JSONException e) {
                    appinfo = null;
                }
                try {
                    sp = new Spinfo(job.getJSONObject(Setting.JSON_SP));
                } catch (JSONException e) {
                    sp = null;
                }
                // If one ads element fails to parse, the loop ends there: ads added before it stay
                // and later ones are dropped.
                try {
                    JSONArray jarr = job
                            .getJSONArray(Setting.JSON_ADS);
                    for (int i = 0; i < jarr.length(); ++i) {
                        this.ads.add(new Adinfo(jarr.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * The argument is not read, so the result has null app and sp and an empty ads list, as with
     * the no-argument constructor.
     */
    public Cpbinfo(JSONObject json) {
        this();
    }

    public String toString() {
        return super.toString();
    }

    /**
     * @return the appinfo
     */
    public Appinfo getAppinfo() {
        return appinfo;
    }

    /**
     * @param appinfo
     *            the appinfo to set
     */
    public void setAppinfo(Appinfo appinfo) {
        this.appinfo = appinfo;
    }

    /**
     * @return the sp
     */
    public Spinfo getSp() {
        return sp;
    }

    /**
     * @param sp
     *            the sp to set
     */
    public void setSp(Spinfo sp) {
        this.sp = sp;
    }

    /**
     * @return the ads
     */
    public List<Adinfo> getAds() {
        return ads;
    }

    /**
     * @param ads
     *            the ads to set
     */
    public void setAds(List<Adinfo> ads) {
        this.ads = ads;
    }

}
