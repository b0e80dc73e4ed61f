/*
 * Plain JVM tests, with no Robolectric runner, of the parsing and request building the other tests
 * rely on. They cover Cpbinfo reading the ads array, Adinfo reading back from its own JSON, which
 * reward a Rewardarray shows, and how HttpUtils, Params and HtmlMaker form queries, URLs and tags.
 */
package com.zalvavex.cpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zalvavex.cpb.model.Adinfo;
import com.zalvavex.cpb.model.Cpbinfo;
import com.zalvavex.cpb.model.Rewardarray;
import com.zalvavex.util.HtmlMaker;
import com.zalvavex.util.HttpUtils;
import com.zalvavex.util.Params;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;

/**
 * The model and request rules that every job rests on.
 */
public class ModelTest {

	@Test
	public void adListKeepsTheAdsBeforeABadOneAndAnAdReadsBackFromItsJson() {
		// The ads array holds an ad, a plain string, then another ad; only the first is kept, so
		// reading stops at the string.
		Cpbinfo info = new Cpbinfo("{\"app\":{\"appid\":\"7\"},\"sp\":{},\"ads\":["
				+ "{\"appid\":\"101\",\"name\":\"A\",\"img1\":\"http://i/a.png\",\"link\":\"http://l/a\"},"
				+ "\"not an ad\",{\"appid\":\"102\"}]}");
		assertNotNull(info.getAppinfo());
		assertEquals(1, info.getAds().size());

		// toString() and new Adinfo(String) round-trip the ad's values.
		Adinfo ad = new Adinfo(info.getAds().get(0).toString());
		assertEquals("101", ad.getAppid());
		assertEquals("A", ad.getName());
		assertEquals("http://i/a.png", ad.getImg1());
		assertEquals("http://l/a", ad.getLink());
		// An absent key, text that is not JSON and a null ad list string each give null or empty
		// rather than throwing.
		assertNull(ad.getXd_imp_log());
		assertNull(new Adinfo("not json").getImg1());
		assertTrue(new Cpbinfo((String) null).getAds().isEmpty());
	}

	@Test
	public void rewardarrayShowsTheFirstRewardNotGotElseTheLast() throws Exception {
		// With gavail 1, 0, 0 the first reward with gavail 0, g2, is shown and needShow is true.
		Rewardarray open = new Rewardarray(new JSONArray("[" + reward("g1", "1") + "," + reward("g2", "0") + ","
				+ reward("g3", "0") + "]"));
		assertEquals("g2", open.getShow().getGid());
		assertTrue(open.needShow());

		// With gavail 1, 2 no reward has 0, so the last, g2, is shown and needShow is false.
		Rewardarray done = new Rewardarray(new JSONArray("[" + reward("g1", "1") + "," + reward("g2", "2") + "]"));
		assertEquals("g2", done.getShow().getGid());
		assertFalse(done.needShow());
		// An empty array has no reward to show and throws JSONException.
		assertThrows(JSONException.class, () -> new Rewardarray(new JSONArray()));
	}

	/**
	 * Builds one reward object in which only gid and gavail vary.
	 */
	private static String reward(String gid, String gavail) {
		return "{\"appid\":\"7\",\"toapp\":\"101\",\"bt\":\"1\",\"gid\":\"" + gid + "\",\"gname\":\"n\",\"gimg\":\"i\","
				+ "\"gavail\":\"" + gavail + "\",\"actid\":\"a\",\"event\":\"3\",\"evname\":\"e\"}";
	}

	@Test
	public void requestsAreBuiltFromTheirParameters() {
		Params p = new Params();
		p.addParameter("appid", "7");
		// A parameter with a null value is left out, and the method comes first:
		// method=mobile.getPopAd&appid=7.
		p.addParameter("uid", null);
		assertEquals("method=mobile.getPopAd&appid=7", HttpUtils.createPara("mobile.getPopAd", p));

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("q", "a b&c");
		// Values are form-encoded, space to + and & to %26; a URL that already has a query gets &
		// instead of ?, and an empty map leaves the URL as it is.
		assertEquals("http://h/p?q=a+b%26c", HttpUtils.buildUrl("http://h/p", params, null));
		assertEquals("http://h/p?x=1&q=a+b%26c", HttpUtils.buildUrl("http://h/p?x=1", params, null));
		assertEquals("http://h/p", HttpUtils.buildUrl("http://h/p", new LinkedHashMap<String, String>(), null));

		HtmlMaker b = new HtmlMaker("b");
		b.addContent("x");
		// Calling toString() twice gives the same text, so it does not append the closing tag
		// again.
		assertEquals("<b>x</b>", b.toString());
		assertEquals("<b>x</b>", b.toString());
	}
}
