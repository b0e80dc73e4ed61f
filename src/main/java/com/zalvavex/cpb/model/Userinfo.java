package com.zalvavex.cpb.model;

/**
 * The user of this device: the uid, which is the MAC address, and the GPS position.
 */
public class Userinfo {

    private static Userinfo instance = null;

    private String userinfo = null;

    /**
     * latitude, longitude
     */
    private double[] gps = null;

    private Userinfo() {
    }

    /**
     * Synchronized so that threads calling at once all get one instance.
     */
    public static synchronized Userinfo getInstance() {
        if (instance == null) {
            instance = new Userinfo();
        }
        return instance;
    }

    public String getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(String userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * Writes the same field as setUserinfo, so the later of the two calls wins.
     */
    public void setMacAddr(String mac) {
        this.userinfo = mac;
    }

    public void setGps(double[] gps) {
        this.gps = gps;
    }
}
