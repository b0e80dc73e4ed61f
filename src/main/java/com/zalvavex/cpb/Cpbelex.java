/*
 * Runs a cross-promotion and pop-up ad feature entirely from static state. init stores the
 * context, app id and reward callback, then starts background threads that fetch the promotion
 * page body and the pop-up ad with its bitmap, report the install event and poll for rewards.
 * Network calls run on plain threads and retry up to a fixed count. Work that must touch the UI is
 * posted as a message code to the static handler, which runs runCpb, popad, popad2 or the
 * auto-close. Shared preferences count how often each pop-up image was shown, and needShow
 * compares that count with popadShowTimes.
 */
package com.zalvavex.cpb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalvavex.cpb.model.Adinfo;
import com.zalvavex.cpb.model.ClickArea;
import com.zalvavex.cpb.model.Cpbinfo;
import com.zalvavex.cpb.model.Reward;
import com.zalvavex.cpb.model.Rewardarray;
import com.zalvavex.cpb.model.Userinfo;
import com.zalvavex.util.ClassUtil;
import com.zalvavex.util.HttpUtils;
import com.zalvavex.util.ImageUtil;
import com.zalvavex.util.L;
import com.zalvavex.util.Params;
import com.zalvavex.util.UserUtil;
import com.zalvavex.view.ClickImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private constructor blocks instances, so every field below is process-wide and shared by all
 * callers and threads.
 */
public class Cpbelex {
	private static final boolean LOCALTEST = false;
	private static final String SHAREPACK = "com.zalvavex.gdp.cpb";
	private static final String CPBINFO = "cpbinfo";
	private static final String REWARDINFO = "rewardinfo";
	private static final String FIRSTINIT = "cpbfirst";
	private static final String ERROR_CONNECT = "elex_cpb_error_connect";
	/**
	 * Copied into CPBURL by the static initializer; every request URL is built from CPBURL through
	 * makeUrl.
	 */
	private static final String CPBONLINEURL = "http://cpb.vendor.example/api/";
	private static final String CPBTESTURL = "http://10.1.4.176/gdp/cpb/api/";
	/**
	 * Action names passed as the method argument of makeUrl, which hands them to
	 * HttpUtils.createPara.
	 */
	private static final String GETMOBILEAD = "action.getMobileAd";
	private static final String ACTIONCHECK = "mobile.act_getinfo";
	private static final String EVENTACHIEVE = "mobile.eventAchieve";
	private static final String GETEVENTLIST = "mobile.getEventList";
	private static final String EVENTREGISTER = "mobile.eventRegister";
	private static final String GETPOPAD = "mobile.getPopAd";
	/**
	 * Resource names resolved at runtime through ClassUtil.getIDfromR rather than through R
	 * constants.
	 */
	private static String elex_cpb_poppage = "elex_cpb_poppage";
	private static String adpopcanbtn = "adpopcancel_btn";
	private static String adpopimage = "adimage_cpb";
	/**
	 * True while no popad window is on screen. popad sets it false after showing; the close area
	 * and CLOSEAD set it true. The auto-close thread polls it from another thread, hence volatile.
	 */
	private static volatile boolean isAdclose = true;
	private static String elex_cpb_exitpoppage="elex_cpb_exitpoppage";
	
	/**
	 * The window most recently built by popad; CLOSEAD and the close area dismiss only this one.
	 */
	private static PopupWindow popupWindow;
	private static String CPBURL = null;
	/**
	 * Filled by initPopAd's thread. popAd and popAd2 poll it, and CpbpopadActivity reads it
	 * directly.
	 */
	protected static volatile Bitmap popadimg = null;
	/**
	 * Image regions that open the ad link and close the ad. popad and CpbpopadActivity read them
	 * when they attach click handlers, so the setters must run before the ad is shown.
	 */
	protected static ClickArea downArea = new ClickArea(0, 1, 0, 1);
	protected static ClickArea closeArea = new ClickArea(0, 1, 0, 1);
	/**
	 * needShow refuses an image once its stored count reaches this value. With 2, stored counts
	 * "0" and "1" pass and "2" is refused.
	 */
	protected static int popadShowTimes=999;
	public interface CpbCallback {
		public void onFinish(Reward reward);
	}
	
	public interface CpbExitOKListener {
		public void okPressed();
	}
	
	/**
	 * Message codes for the handler. NONE lets setCpb finish a fetch without any follow-up action.
	 */
	private static final int NONE = 0;
	private static final int RUNCPB = 1;
	private static final int ERROR = 9;
	private static final int POPAD = 2;
	private static final int POPAD2 = 4;
	private static final int CLOSEAD=3;

	private static String MSG_CONNECT_ERROR = "Connect Failed";
	protected static String appid = null;
	/**
	 * Event id that init reports through finishEvent.
	 */
	private static String INSTALLACTIONID = "0";

	private static Context context = null;
	private static String cpb = null;
	private static CpbCallback call = null;
	private static Userinfo user = null;

	protected static String rewards_all = null;
	private static List<Rewardarray> allReward = null;
	private static List<String> new_got = null;
	/**
	 * Null means there is no pop-up to show. initPopAd clears it when the image is capped or no
	 * bitmap was loaded, which also ends the polling loops in popAd and popAd2.
	 */
	private static volatile Adinfo popupAdinfo=null;

	private static Handler handler;

	static {
		CPBURL = CPBONLINEURL;
		// The no-argument Handler binds to the Looper of the thread that first loads this class.
		// That thread needs a Looper, normally the main thread, for the toasts and pop-ups posted
		// here to run on it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NONE:
					break;
				case ERROR:
					showToast(context, MSG_CONNECT_ERROR);
					break;
				case RUNCPB:
					// RUNCPB arrives after setCpb's fetch even when the fetch failed, so a null
					// page body shows the connect error instead of opening CpbActivity.
					if (cpb != null) {
						runCpb();
					} else {
						showToast(context, MSG_CONNECT_ERROR);
					}
					break;
				case POPAD:
					popad();
					break;
				case POPAD2:
					popad2();
					break;
				// Sent by popad's timer thread after ten seconds if the same window is still open.
				case CLOSEAD:
					if (popupWindow!=null){
						popupWindow.dismiss();
						isAdclose=true;
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	private Cpbelex() {
	}

	/**
	 * Fields are set before the fetches start because every background thread reads context, appid
	 * and user. new_got and allReward are replaced on each call. The error text is replaced from
	 * the app's string resource.
	 */
	public static void init(Context c, String id, CpbCallback callback) {
		context = c;
		appid = id;
		call = callback;
		new_got = new ArrayList<String>();
		allReward = new ArrayList<Rewardarray>();
		MSG_CONNECT_ERROR = ClassUtil.getResourceString(c,ERROR_CONNECT);
		initCpbinfo();
		initUserinfo();
		initPopAd();
		finishEvent(INSTALLACTIONID);
		check();
	}

	/**
	 * Prefetches the page body with no follow-up, so a later show can open it at once.
	 */
	private static void initCpbinfo() {
		setCpb(NONE);
	}

	private static void initUserinfo() {
		user = Userinfo.getInstance();
		UserUtil.setMacAddr(context, user);
	}
	
	/**
	 * Fetches the pop-up descriptor, and if needShow allows its image, downloads the bitmap after
	 * rewriting the image host. A failed request, bad JSON or an ad without an image leaves
	 * popadimg null, and the final check then drops the ad.
	 */
	private static void initPopAd() {
		new Thread() {
			public void run() {
				Params p = new Params();
				p.addParameter("appid", appid);
				String url = makeUrl(CPBURL, GETPOPAD, p);
				L.v(url);
				String result = HttpUtils.getStringFromUrl(url, 3);
				L.v(result);
				if (result!=null){
					try {
						JSONObject json=new JSONObject(result);
						popupAdinfo=new Adinfo(json);
						if (popupAdinfo.getImg1()!=null){
							if (needShow(popupAdinfo.getImg1())){
								ImageUtil imgu=ImageUtil.getInstance();
								popadimg=imgu.getBitmapByUrl(popupAdinfo.getImg1().replace("img-cdn.vendor.example", "img.vendor.example"));
							}else{
								popupAdinfo=null;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// an ad whose image could not be had is not shown
				if (popadimg==null) popupAdinfo=null;
			}
		}.start();
	}

	/**
	 * Does nothing unless init received a callback. Otherwise it fills a missing user id from
	 * UserUtil.getMacAddr and makes a single check attempt.
	 */
	public static void check() {
		if (call != null) {
			new Thread() {
				public void run() {
					if (user.getUserinfo()==null){
						user.setUserinfo(UserUtil.getMacAddr(context, 5));
					}
					check(1);
				}
			}.start();
		}
	}

	/**
	 * Tries the request up to num times until it gets a reply, so num 1 means one attempt. The
	 * reply's "val" object maps keys to reward arrays. Each reward whose needGot is true fires the
	 * callback on this background thread and is reported through finish. Each array is then stored
	 * in allReward, and the raw "val" text is kept for CpbActivity.
	 */
	private static synchronized void check(int num) {
		if (user.getUserinfo() == null) {
			return ;
		}
		String result = null;
		Params p = new Params();
		p.addParameter("appid", appid);
		p.addParameter("uid", user.getUserinfo());
		String url = makeUrl(CPBURL, ACTIONCHECK, p);
		while (result == null && num > 0) {
			result = HttpUtils.getStringFromUrl(url, 3);
			num--;
		}
		if (result == null) {
			return;
		} else {
			L.v(result);
			try {
				JSONObject json = new JSONObject(result);
				JSONObject val = json.getJSONObject("val");
				rewards_all = val.toString();
				Iterator<String> i = val.keys();
				while (i.hasNext()) {
					String key = i.next();
					JSONArray jarr = val.getJSONArray(key);
					for (int j = 0; j < jarr.length(); j++) {
						Reward reward = new Reward(jarr.getJSONObject(j));
						if (reward.needGot()) {
							call.onFinish(reward);
							finish(reward);
						}
					}
					allReward.add(new Rewardarray(jarr));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * True only for toapp ids that finish recorded since the last init.
	 */
	protected static boolean isNewGot(String id) {
		return new_got.contains(id);
	}

	/**
	 * Blocking. It sends mobile.act_sendgift with up to three attempts and records toapp in
	 * new_got whether or not any attempt got a reply.
	 */
	public synchronized static void finish(Reward reward) {
		Params p = new Params();
		p.addParameter("appid", reward.getAppid());
		p.addParameter("toapp", reward.getToapp());
		p.addParameter("uid", user.getUserinfo());
		p.addParameter("gift", reward.getGid());
		p.addParameter("actid", reward.getActid());
		p.addParameter("event", reward.getEvent());
		String url = makeUrl(CPBURL, "mobile.act_sendgift", p);
		L.v(url);
		String result = null;
		int num = 3;
		while (result == null && num > 0) {
			result = HttpUtils.getStringFromUrl(url, 3);
			num--;
		}
		new_got.add(reward.getToapp());
	}

	/**
	 * On the first call with no page body, the page is fetched on a thread and opened when RUNCPB
	 * arrives. Later calls open it directly, so they must come from the UI thread.
	 */
	public static void show() {
		if (appid == null)
			throw new RuntimeException("CPB is not initialized!");
		if (cpb == null) {
			setCpb(RUNCPB);
		} else {
			runCpb();
		}
	}
	
	public static Adinfo getPopAd(){
		return popupAdinfo;
	}
	
	/**
	 * With the bitmap ready, the ad is shown on the caller's thread. Otherwise a thread checks
	 * once a second until the bitmap arrives or initPopAd drops the ad, and posts POPAD only in
	 * the first case.
	 */
	public static void popAd() {
		if (popupAdinfo != null) {
			if (popadimg != null) {
				popad();
			} else {
				new Thread() {
					public void run() {
						while(popadimg==null&&popupAdinfo!=null){
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (popadimg!=null)
							handler.sendEmptyMessage(POPAD);
					}
				}.start();
			}
		}
	}
	
	public static void setPopadDownArea(ClickArea ca){
		downArea=ca;
	}
	
	public static void setPopadCloseArea(ClickArea ca){
		closeArea=ca;
	}
	
	/**
	 * set the times for popad show
	 * @param times
	 */
	public static void setPopadShowTimes(int times){
		popadShowTimes=times;
	}

	/**
	 * Counts this showing before building the view. The cast requires the init context to be an
	 * Activity.
	 */
	private static void popad() {
		showOnce(popupAdinfo.getImg1());
		ImageUtil imgu = ImageUtil.getInstance();
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		RelativeLayout popview = (RelativeLayout) inflater.inflate(
				ClassUtil.getIDfromR(context,"layout", elex_cpb_poppage), null);
		popupWindow = new PopupWindow(popview,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		final ClickImageView img=(ClickImageView)popview.findViewById(ClassUtil.getIDfromR(context,"id",adpopimage));
		if (img!=null){
			String xdimplog=popupAdinfo.getXd_imp_log();
			// The impression is logged only when the logging URL is a valid URL.
			if (URLUtil.isValidUrl(xdimplog)) 
				HttpUtils.sendURL(popupAdinfo.getXd_imp_log());
			if (popadimg != null) {
				img.setImageBitmap(popadimg);
			} else {
				// Loads the image asynchronously when no bitmap is held yet, and stores it once it
				// arrives.
				popadimg=imgu.getBitmapByUrl(popupAdinfo.getImg1().replace("img-cdn.vendor.example", "img.vendor.example"),
						new ImageUtil.ImageCallback() {
							@Override
							public void imageLoad(Bitmap bmp, String url) {
								img.setImageBitmap(bmp);
								popadimg=bmp;
							}
						});
			}
			// Sends both click logs, then opens the link with ACTION_VIEW. A failure to start the
			// viewer is caught and printed.
			img.addClickFunction(downArea, new ClickImageView.clickFunction(){
				@Override
				public void onClick() {
					HttpUtils.sendURL(popupAdinfo.getCpb_clk_log());
					HttpUtils.sendURL(popupAdinfo.getXd_clk_log());
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
				    	intent.setData(Uri.parse(popupAdinfo.getLink()));
				    	context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			img.addClickFunction(closeArea, new ClickImageView.clickFunction(){
				@Override
				public void onClick() {
					if (popupWindow!=null){
						popupWindow.dismiss();						
						isAdclose=true;
					}
				}
			});
		}
		// With a background drawable and focus, the PopupWindow can take key events and be
		// dismissed by touches outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		isAdclose=false;
		// The timer checks isAdclose once a second for ten seconds and stops early if the ad is
		// closed. The identity check keeps an older timer from closing a newer pop-up.
		final PopupWindow shown=popupWindow;
		new Thread(){
			public void run(){
				int time=10;
				while(time>0&&!isAdclose){
					try {
						sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					time--;
				}
				if (!isAdclose&&popupWindow==shown)
					handler.sendEmptyMessage(CLOSEAD);
			}
		}.start();
	}
	
	/**
	 * Waits the same way as popAd, but shows the ad in CpbpopadActivity.
	 */
	public static void popAd2() {
		if (popupAdinfo != null) {
			if (popadimg != null) {
				popad2();
			} else {
				new Thread() {
					public void run() {
						while(popadimg==null&&popupAdinfo!=null){
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (popadimg!=null)
							handler.sendEmptyMessage(POPAD2);
					}
				}.start();
			}
		}
	}
	
	/**
	 * The Adinfo travels as its toString form; CpbpopadActivity rebuilds it with the String
	 * constructor.
	 */
	private static void popad2(){
		Intent i = new Intent(context, CpbpopadActivity.class);
		i.putExtra("popad", popupAdinfo.toString());
		context.startActivity(i);
	}

	/**
	 * Keeps a per-image-URL show count as a string: missing becomes "1", "1" becomes "2". A
	 * non-numeric stored value throws NumberFormatException.
	 */
	protected static void showOnce(String imgurl) {
		String times = getShare(SHAREPACK, imgurl);
		if (times == null) {
			setShare(SHAREPACK, imgurl, "1");
		} else {
			int oldtimes = Integer.parseInt(times);
			oldtimes++;
			setShare(SHAREPACK, imgurl, String.valueOf(oldtimes));
		}
	}

	/**
	 * The first time an image is seen, it stores "0" and allows the image. After that it allows
	 * the image while the count is below popadShowTimes: with the default 999, a count of 998
	 * passes and 999 is refused.
	 */
	private static boolean needShow(String imgurl) {
		String times = getShare(SHAREPACK, imgurl);
		if (times == null) {
			setShare(SHAREPACK, imgurl, "0");
			return true;
		} else {
			int oldtimes = Integer.parseInt(times);
			if (oldtimes >= popadShowTimes)
				return false;
			else
				return true;
		}
	}

	/**
	 * Hands CpbActivity the raw page body and the reward JSON. The reward JSON is still null if
	 * check has not finished.
	 */
	private static void runCpb() {
		Intent i = new Intent(context, CpbActivity.class);
		i.putExtra("cpb", cpb);
		i.putExtra("rewards", rewards_all);
		context.startActivity(i);
	}

	/**
	 * Does nothing once cpb is set, so the after message is not sent in that case. show calls
	 * runCpb directly for that reason.
	 */
	private static void setCpb(int after) {
		if (cpb == null) {
			Params p = new Params();
			p.addParameter("appid", appid);
			String url = makeUrl(CPBURL, GETMOBILEAD, p);
			setCpb(url, after);
		}
	}

	/**
	 * Posts after once the fetch returns, whether or not it succeeded.
	 */
	private static void setCpb(final String url, final int after) {
		new Thread() {
			public void run() {
				setCpb(url);
				handler.sendEmptyMessage(after);
			}
		}.start();
	}

	/**
	 * Synchronized so a fetch from init and one from show cannot both assign: the second caller
	 * finds cpb set and skips the request.
	 */
	private synchronized static void setCpb(String url) {
		if (cpb == null) {
			cpb = HttpUtils.getStringFromUrl(url, 5);
		}
	}

	@Deprecated
	protected static void sendClickinfo(String toid) {
		// Delegates with no action id.
		sendClickinfo(toid, null);
	}

	@Deprecated
	protected static void sendClickinfo(String toid, String actid) {
		// Reports a click with up to three attempts and ignores the reply.
		Params p = new Params();
		p.addParameter("appid", appid);
		p.addParameter("uid", user.getUserinfo());
		p.addParameter("toapp", toid);
		p.addParameter("actid", actid);
		String url = makeUrl(CPBURL, "mobile.act_click", p);
		String result = null;
		int num = 3;
		while (result == null && num > 0) {
			result = HttpUtils.getStringFromUrl(url, 3);
			num--;
		}

	}

	protected synchronized static void eventRegister(Reward r) {
		// Synchronized on the class, so it waits behind check, finish and the other synchronized
		// requests.
		Params p = new Params();
		p.addParameter("appid", appid);
		p.addParameter("uid", user.getUserinfo());
		p.addParameter("toapp", r.getToapp());
		p.addParameter("actid", r.getActid());
		p.addParameter("event", r.getEvent());
		String url = makeUrl(CPBURL, EVENTREGISTER, p);
		L.v(url);
		String result = null;
		int num = 3;
		while (result == null && num > 0) {
			result = HttpUtils.getStringFromUrl(url, 3);
			num--;
		}
	}

	protected static void registerAll(String toapp) {
		// Expects toapp to match an array loaded by check and that array to have a current reward.
		// The do-while registers that reward and then each one reached through getNext.
		Rewardarray rewarr = getRAbyToapp(toapp);
		Reward r = rewarr.getCurrentReward();
		do {
			eventRegister(r);
			r = r.getNext();
		} while (r != null);
	}

	protected static Rewardarray getRAbyToapp(String toapp) {
		// Linear search that returns the first array whose toapp matches, or null when none does.
		Iterator<Rewardarray> iterator = allReward.iterator();
		while (iterator.hasNext()) {
			Rewardarray tmp = iterator.next();
			if (tmp.getToapp().equals(toapp)) {
				return tmp;
			}
		}
		return null;
	}
	
	public static void finishEvent(final String eventid){
		// Fills a missing user id before reporting, off the calling thread.
		new Thread(){
			public void run(){
				if (user.getUserinfo()==null){
					user.setUserinfo(UserUtil.getMacAddr(context, 5));
				}
				eventAchieve(eventid);
			}
		}.start();
	}

	/**
	 * finish event
	 */
	private synchronized static void eventAchieve(String eventid) {
		// Reports the event with up to three attempts and ignores the reply.
		Params p = new Params();
		p.addParameter("appid", appid);
		p.addParameter("uid", user.getUserinfo());
		p.addParameter("event", eventid);
		String url = makeUrl(CPBURL, EVENTACHIEVE, p);
		L.v(url);
		String result = null;
		int num = 3;
		while (result == null && num > 0) {
			result = HttpUtils.getStringFromUrl(url, 3);
			num--;
		}
	}

	public synchronized static List<String> getEventList() {
		// Blocking, so it must be called off the UI thread. It returns an empty list when there is
		// no reply, and the evids parsed before a JSON error when one occurs: a reply with
		// [{"evid":"a"},{"evid":"b"}] gives [a, b].
		List<String> elist = new ArrayList<String>();
		Params p = new Params();
		p.addParameter("appid", appid);
		String url = makeUrl(CPBURL, GETEVENTLIST, p);
		String result = null;
		int num = 3;
		while (result == null && num > 0) {
			result = HttpUtils.getStringFromUrl(url, 3);
			num--;
		}
		if (result == null) {
			return elist;
		} else {
			try {
				JSONObject json = new JSONObject(result);
				JSONArray val = json.getJSONArray("val");
				elist = new ArrayList<String>();
				for (int i = 0; i < val.length(); i++) {
					JSONObject eve = val.getJSONObject(i);
					String evid = eve.getString("evid");
					elist.add(evid);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return elist;
		}
	}

	private static void showToast(Context c, String toastString) {
		// isContextFin treats any context that is not an Activity as finished, so toasts appear
		// only over a live Activity.
		if (!isContextFin()) {
			Toast toast = Toast.makeText(c, toastString, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
		}
	}

	protected static String makeUrl(String baseURL, String method, Params params) {
		// Result is base URL + "?" + the parameter string that HttpUtils.createPara builds from
		// the method name and params.
		StringBuffer sb = new StringBuffer();
		sb.append(baseURL);
		sb.append("?");
		sb.append(HttpUtils.createPara(method, params));
		return sb.toString();
	}

	private static boolean isContextFin() {
		if (context instanceof Activity) {
			return ((Activity) context).isFinishing();
		} else
			return true;
	}

	private static String getShare(String pack, String name) {
		// Private preferences file; commit writes synchronously.
		SharedPreferences settings = context.getSharedPreferences(pack, Context.MODE_PRIVATE);
		return settings.getString(name, null);
	}

	private static void setShare(String pack, String name, String value) {
		SharedPreferences settings = context.getSharedPreferences(pack, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(name, value);
		editor.commit();
	}
	
	private static List<Adinfo> getAdData(){
		// Parses the cached page body on every call.
		Cpbinfo allinfo=new Cpbinfo(cpb);
		return allinfo.getAds();
	}
	
	public static void popExitAd(final CpbExitOKListener okListener){
		// With no ads, it calls the OK listener at once and shows nothing.
		final List<Adinfo> adinfos=getAdData();
		if (adinfos==null || adinfos.size()<=0) {
			if (okListener!=null) okListener.okPressed();
			return;
		}
		ImageUtil imgu = ImageUtil.getInstance();
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		LinearLayout popview = (LinearLayout) inflater.inflate(
				ClassUtil.getIDfromR(context,"layout", elex_cpb_exitpoppage), null);
		// This local window shadows the static field, so CLOSEAD and the ten-second timer never
		// touch it.
		final PopupWindow popupWindow=new PopupWindow(popview,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		ListView lv=(ListView)popview.findViewById(ClassUtil.getIDfromR(context,"id","elex_cpb_exitlist"));
		if (lv!=null){
			CpbAdapterExitPop cap=new CpbAdapterExitPop(context,adinfos,lv);
			lv.setAdapter(cap);
		}
		
		Button canbtn=(Button)popview.findViewById(ClassUtil.getIDfromR(context,"id","elex_cpb_exitlistcanbtn"));
		if (canbtn!=null)
			canbtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Cancel only dismisses; only the OK button calls the listener.
					popupWindow.dismiss();
				}
			});
		Button okbtn=(Button)popview.findViewById(ClassUtil.getIDfromR(context,"id","elex_cpb_exitlistokbtn"));
		if (okbtn!=null)
			okbtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					if (okListener!=null)okListener.okPressed();
				}
			});
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
