package com.zalvavex.util;

import android.content.Context;

/**
 * Finds the resources of the host app by name, through the R class of the context's package.
 */
public class ClassUtil {

	/**
	 * @return the id R.type.name of the context's package, 0 when there is none
	 */
	public static int getIDfromR(Context c, String type, String name) {
		try {
			Class<?> r = Class.forName(c.getPackageName() + ".R$" + type);
			// A null receiver reads the static field. A missing class or field ends in the catch
			// and gives 0.
			return r.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getResourceString(Context c, String name) {
		// An unknown name gives id 0, for which getString throws.
		return c.getString(getIDfromR(c, "string", name));
	}

	public static int getResourceColor(Context c, String name) {
		return c.getResources().getColor(getIDfromR(c, "color", name));
	}
}
