/*
 * Binds each Adinfo to a list row showing an icon, a title and text. When a Reward targets the
 * ad's appid, the row also gets reward and action labels and a gift image, styled either as
 * pending or as already got. Images come from the shared ImageUtil, and view tags keep late loads
 * off recycled rows. Tapping the row's button sends click-log URLs on a background thread and
 * registers an event for play rewards. It then opens the ad link with a VIEW intent. Every bind
 * also sends the impression URL when it is valid.
 */
package com.zalvavex.cpb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavex.cpb.model.Adinfo;
import com.zalvavex.cpb.model.Reward;
import com.zalvavex.util.ClassUtil;
import com.zalvavex.util.HttpUtils;
import com.zalvavex.util.ImageUtil;
import com.zalvavex.util.L;

import java.util.Iterator;
import java.util.List;

public class CpbAdapter extends ArrayAdapter<Adinfo> {
	
	/**
	 * These are resource names, not ids, and each one is resolved through ClassUtil when a row is
	 * bound.
	 */
	private static final String LISTITEM = "elex_cpb_listitem";
	
	private static final String LIST_ITEMIMG = "ItemImage_cpb";
	private static final String LIST_ITEMTIT = "ItemTitle_cpb";
	private static final String LIST_ITEMTEX = "ItemText_cpb";
	
	private static final String LIST_REWARDINF = "RewardInfo";
	private static final String CPB_DEFAULT_IMG = "elex_loading_default";
	private static final String LIST_GETBTN = "getRewardBtn";
	
	private static final String ACTIONINFO = "actioninfo";
	private static final String REWARDIMG = "rewardimg";
	private static final String REWARD_HAS_GOT = "elex_cpb_rewardgot";
	private static final String ACTION_HAS_FIN = "elex_cpb_actionfin";
	
	private static final String CPB_FIRST_EVENT = "elex_cpb_firstevent";
	
	private static final String REWARD_GOT_COLOR = "elex_cpb_rewardgot_color";
	private static final String ACTION_FIN_COLOR = "elex_cpb_actionfin_color";
	
	private static final String REWARD_COLOR = "elex_cpb_rewardcolor";
	private static final String ACTION_COLOR = "elex_cpb_actioncolor";
	
    ImageUtil imgu = null;
    ListView list = null;
    
    /**
     * Stays null with the three-argument constructor; getReward then returns null, so rows show
     * empty reward labels and a hidden gift image.
     */
    List<Reward> rewards = null;
    
    public CpbAdapter(Context context, List<Adinfo> objects, ListView lv) {
        // Passes a resource id of 0, because getView inflates the row layout itself.
        super(context, 0, objects);
        imgu = ImageUtil.getInstance();
        list = lv;
    }
    
    public CpbAdapter(Context context, List<Adinfo> objects, List<Reward> rewards, ListView lv) {
        super(context, 0, objects);
        imgu = ImageUtil.getInstance();
        list = lv;
        this.rewards = rewards;
    }

    /**
     * The adapter's context must be an Activity, since it is cast to one for its layout inflater
     * and for startActivity.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        //获取Activity
        final Activity activity = (Activity)getContext();
        View view = convertView;
        
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(ClassUtil.getIDfromR(activity, "layout", LISTITEM), null);
        }

        final Adinfo adinfo = getItem(position);

        String imageUrl = adinfo.getImg1();
        String title = adinfo.getName();
        String desc = adinfo.getText();
        
        // The host substring is rewritten before the URL is used, so the tag set below and the URL
        // passed to the loader are the same string.
        if (imageUrl.contains("cdn_img-f.example")) {
        	L.i("WARN:URL Contains Illegal Char");
        	imageUrl = imageUrl.replace("cdn_img-f.example", "img.example");
        }

        //ImageView
        final ImageView imgview = (ImageView)view.findViewById(ClassUtil.getIDfromR(activity, "id", LIST_ITEMIMG));
        if (imgview != null) {
            // The tag tells the async callback whether the view still wants this URL. A recycled
            // view gets a new tag, so a late bitmap for the old URL is not applied to it.
            imgview.setTag(imageUrl);
            Bitmap img = imgu.getBitmapByUrl(imageUrl, new ImageUtil.ImageCallback() {
                @Override
                public void imageLoad(Bitmap bmp, String url) {
                    // Checks the tag, because the row may have been reused by the time the load ends.
                    if (url.equals(imgview.getTag())) {
                        imgview.setImageBitmap(bmp);
                    }
                }
            });
            // A null result means no bitmap is ready, so the default drawable is shown until the
            // callback delivers one.
            if (img == null) {
                imgview.setImageResource(ClassUtil.getIDfromR(activity,"drawable",CPB_DEFAULT_IMG));
            } else {
                imgview.setImageBitmap(img);
            }
        }
        
        TextView titleView = (TextView)view.findViewById(ClassUtil.getIDfromR(activity, "id", LIST_ITEMTIT));
        if (titleView != null) {
        	titleView.setText(title);
        }
        
        TextView txtdesc = (TextView) view.findViewById(ClassUtil.getIDfromR(activity, "id", LIST_ITEMTEX));
        if (txtdesc != null) {
        	txtdesc.setText(desc);
        }
        
        // Uses the first Reward whose target app equals this ad's appid, or null if none matches.
        final Reward rewardItem = getReward(adinfo.getAppid());
        
        TextView rewardtv = (TextView)view.findViewById(ClassUtil.getIDfromR(activity, "id", LIST_REWARDINF));
        TextView actiontv = (TextView)view.findViewById(ClassUtil.getIDfromR(activity, "id", ACTIONINFO));
        final ImageView rewardimgv = (ImageView) view.findViewById(ClassUtil.getIDfromR(activity, "id", REWARDIMG));
        
        // When the row has no reward these views are cleared of the text from the row they were
        // recycled from.
        if (rewardItem == null) {
        	if (rewardtv != null) rewardtv.setText("");
        	if (actiontv != null) actiontv.setText("");
        }
        if (rewardtv != null && rewardItem != null) {

			// A reward counts as pending only when hasGot() is false and Cpbelex.isNewGot is
			// false. For example, hasGot false with isNewGot true shows the got color and string.
			if (!rewardItem.hasGot() && !Cpbelex.isNewGot(rewardItem.getToapp())) {
				rewardtv.setTextColor(ClassUtil.getResourceColor(activity, REWARD_COLOR));
				rewardtv.setText(rewardItem.getGname());
			} else {
				rewardtv.setTextColor(ClassUtil.getResourceColor(activity, REWARD_GOT_COLOR));
				rewardtv.setText(ClassUtil.getResourceString(activity, REWARD_HAS_GOT));
			}
		}
		
        if (actiontv != null && rewardItem != null) {
			if (!rewardItem.hasGot() && !Cpbelex.isNewGot(rewardItem.getToapp())) {
				actiontv.setTextColor(ClassUtil.getResourceColor(activity, ACTION_COLOR));
				
				// Play rewards show the fixed first-event string instead of the reward's own event
				// name.
				if (rewardItem.isPlay()) {
					actiontv.setText(ClassUtil.getResourceString(activity, CPB_FIRST_EVENT));
				} else {
					actiontv.setText(rewardItem.getEvname());
				}
			} else {
				actiontv.setTextColor(ClassUtil.getResourceColor(activity, ACTION_FIN_COLOR));
				actiontv.setText(ClassUtil.getResourceString(activity, ACTION_HAS_FIN));
			}
		}
        
        if (rewardimgv != null) {
        	// The gift image is shown only in the pending state, under the same condition as the
        	// labels above.
        	if (rewardItem == null || rewardItem.hasGot() || Cpbelex.isNewGot(rewardItem.getToapp())) {
        		rewardimgv.setVisibility(View.GONE);
        	} else {
        		// a recycled row may have hidden this view
        		rewardimgv.setVisibility(View.VISIBLE);
        		String rewardimg = rewardItem.getGimg();
				
				if (rewardimg.contains("cdn_img-f.example")) {
		        	L.i("WARN:URL Contains Illegal Char");
		        	rewardimg = rewardimg.replace("cdn_img-f.example", "img.example");
		        }
				
				// Guarded by the tag in the same way as the ad icon, so a recycled row ignores a
				// late bitmap for its old reward.
				rewardimgv.setTag(rewardimg);
				Bitmap imggift = imgu.getBitmapByUrl(rewardimg, new ImageUtil.ImageCallback() {
			    	
			        @Override
			        public void imageLoad(Bitmap bmp, String url) {
			            if (url.equals(rewardimgv.getTag())) {
			            	rewardimgv.setImageBitmap(bmp);
			            }
			        }
			    });
				
				if (imggift == null) {
					rewardimgv.setImageResource(ClassUtil.getIDfromR(activity,"drawable",CPB_DEFAULT_IMG));
				} else {
					rewardimgv.setImageBitmap(imggift);
				}
        		
        	}
        }

        // The listener is set again on every bind, so a reused row's button acts on the current
        // adinfo and rewardItem.
        Button getbtn = (Button)view.findViewById(ClassUtil.getIDfromR(activity, "id", LIST_GETBTN));
        getbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//clk log
				new Thread() {
					// The log URLs and eventRegister run off the UI thread; eventRegister is
					// called only for a play reward.
					public void run() {
						System.out.println(adinfo.toString());
						HttpUtils.sendURL(adinfo.getCpb_clk_log());
						HttpUtils.sendURL(adinfo.getXd_clk_log());
						
						if (rewardItem != null && rewardItem.isPlay()) {
							Cpbelex.eventRegister(rewardItem);
						}
					};
				}.start();
				
				// open the ad link
				try {
					// Builds an ACTION_VIEW intent whose data is the ad's link parsed as a Uri.
					Intent intent=new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(adinfo.getLink());
					intent.setData(content_url);
				
					// Opens the link with a plain VIEW intent; if no app handles the URI,
					// nothing opens.
					activity.startActivity(intent);
				} catch (Exception e) {
					// Any exception from parsing or starting the intent is printed, and the tap
					// has no further effect.
					e.printStackTrace();
				}
			}
		});
        
        String xdimplog = adinfo.getXd_imp_log();
        
        // Runs on every bind, so a row scrolled back into view sends its impression URL again;
        // URLs that URLUtil rejects are skipped.
        if (URLUtil.isValidUrl(xdimplog)) {
        	HttpUtils.sendURL(adinfo.getXd_imp_log());
        }
        return view;
    }
    
    /**
     * Returns null when rewards is null or empty. The appid must be non-null, since equals is
     * called on it.
     */
    private Reward getReward(String appid) {
    	if (rewards != null && rewards.size() > 0) {
    		for (Reward re : rewards) {
    			if (appid.equals(re.getToapp())) {
    				return re;
    			}
    		}
    	}
		
		return null;
	}
    
}
