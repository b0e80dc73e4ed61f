package com.zalvavex.cpb.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class for reward data.
 */
public class Reward {

    private String appid;
    private String toapp;
    private String bt;
    private String gid;
    private String gname;
    private String gimg;
    private String gavail;
    private String actid;
    private String event;
    private String evname;
    private Reward next;

    private JSONObject json;

    private static final String NOT_GOT = "0";
    private static final String NEED_GOT = "1";
    private static final String HAS_GOT = "2";
    private static final String PLAYID = "0";

    public Reward(String json) throws JSONException {
        this(new JSONObject(json));
    }

    /**
     * Fields are read in order in one try, so the first missing key leaves it and every later
     * field null.
     */
    public Reward(JSONObject json) {
        this.appid = null;
        this.toapp = null;
        this.bt = null;
        this.gid = null;
        this.gname = null;
        this.gimg = null;
        this.gavail = null;
        this.actid = null;
        this.event = null;
        this.evname = null;
        this.next = null;
        this.json = json;

        try {
            appid = json.getString("appid");
            toapp = json.getString("toapp");
            bt = json.getString("bt");
            gid = json.getString("gid");
            gname = json.getString("gname");
            gimg = json.getString("gimg");
            gavail = json.getString("gavail");
            actid = json.getString("actid");
            event = json.getString("event");
            evname = json.getString("evname");
        } catch (Exception ex) { }
    }

    /**
     * Throws NullPointerException when gavail was not parsed or was set to null.
     */
    public boolean hasGot() {
        return gavail.equals(HAS_GOT);
    }

    public boolean needGot() {
        return gavail.equals(NEED_GOT);
    }

    public boolean hasNotGot() {
        return gavail.equals(NOT_GOT);
    }

    public String toString() {
        return json.toString();
    }

    /**
     * @return the appid
     */
    public String getAppid() {
        return appid;
    }

    /**
     * @param appid
     *            the appid to set
     */
    public void setAppid(String appid) {
        this.appid = appid;
    }

    /**
     * @return the toapp
     */
    public String getToapp() {
        return toapp;
    }

    /**
     * @param toapp
     *            the toapp to set
     */
    public void setToapp(String toapp) {
        this.toapp = toapp;
    }

    /**
     * @return the bt
     */
    public String getBt() {
        return bt;
    }

    /**
     * @param bt
     *            the bt to set
     */
    public void setBt(String bt) {
        this.bt = bt;
    }

    /**
     * @return the gid
     */
    public String getGid() {
        return gid;
    }

    /**
     * @param gid
     *            the gid to set
     */
    public void setGid(String gid) {
        this.gid = gid;
    }

    /**
     * @return the gname
     */
    public String getGname() {
        return gname;
    }

    /**
     * @param gname
     *            the gname to set
     */
    public void setGname(String gname) {
        this.gname = gname;
    }

    /**
     * @return the gimg
     */
    public String getGimg() {
        return gimg;
    }

    /**
     * @param gimg
     *            the gimg to set
     */
    public void setGimg(String gimg) {
        this.gimg = gimg;
    }

    /**
     * @return the gavail
     */
    public String getGavail() {
        return gavail;
    }

    /**
     * @param gavail
     *            the gavail to set
     */
    public void setGavail(String gavail) {
        this.gavail = gavail;
    }

    /**
     * @return the actid
     */
    public String getActid() {
        return actid;
    }

    /**
     * @param actid
     *            the actid to set
     */
    public void setActid(String actid) {
        this.actid = actid;
    }

    /**
     * @return the next
     */
    public Reward getNext() {
        return next;
    }

    /**
     * @param next
     *            the next to set
     */
    public void setNext(Reward next) {
        this.next = next;
    }

    public boolean hasNext() {
        if (next != null) {
            return true;
        }
        return false;
    }

    /**
     * @return the event
     */
    public String getEvent() {
        return event;
    }

    /**
     * @param event
     *            the event to set
     */
    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * @return the evname
     */
    public String getEvname() {
        return evname;
    }

    /**
     * @param evname
     *            the evname to set
     */
    public void setEvname(String evname) {
        this.evname = evname;
    }

    /**
     * Throws NullPointerException when event is null; true only for the exact string "0".
     */
    public boolean isPlay() {
        return event.equals(PLAYID);
    }
}
