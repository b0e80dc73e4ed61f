/*
 * Shared JSON key names; Cpbinfo looks up the app, sp and ads keys when it parses its document.
 */
package com.zalvavex.cpb;

public final class Setting {

    public static final String JSON_APP = "app";
    public static final String JSON_SP = "sp";
    public static final String JSON_ADS = "ads";
    public static final String JSON_STATUS = "status";
    public static final String JSON_VAL = "val";
}
