/*
 * Keeps request parameters in a HashMap and renders them as "&key=value" pairs in hash order,
 * skipping null values, ready to follow a method name.
 */
package com.zalvavex.util;

import java.util.HashMap;

/**
 * A class help to build http request params
 */
public class Params {

	HashMap<String, String> param = null;
	
	public Params(){
		param = new HashMap<String, String>();
	}
	
	public void addParameter(String key,String value){
		param.put(key, value);
	}
	
	public String toUrl(){
		StringBuffer sb = new StringBuffer();
		for (String key : param.keySet()) {
			String value = param.get(key);
			if(value!=null)
				sb.append("&"+key+"="+value);
		}
		return sb.toString();
	}
}
