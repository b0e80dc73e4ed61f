/*
 * Binds Adinfo items to the exit-popup rows, which show an image and a title. Each row's button
 * fires the ad's two click-log URLs on a background thread and opens its link with a VIEW intent.
 * Every bind also sends the impression URL when URLUtil accepts it. Unlike CpbAdapter, this
 * adapter has no rewards.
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
import com.zalvavex.util.ClassUtil;
import com.zalvavex.util.HttpUtils;
import com.zalvavex.util.ImageUtil;
import com.zalvavex.util.L;

import java.util.List;

/**
 *
 * CpbAdapterExitPop
 * 定义退出广告弹窗Listview Adapter
 *
 */

public class CpbAdapterExitPop extends ArrayAdapter<Adinfo> {
	
	/**
	 * These are resource names, resolved to ids through ClassUtil each time a row is bound.
	 */
	private static final String LISTITEM = "elex_cpb_exitpopaditem";
	
	private static final String LIST_ITEMIMG = "exitpopadimg_cpb";
	private static final String LIST_ITEMTIT = "exitpopadtit_cpb";
	
	private static final String CPB_DEFAULT_IMG = "elex_loading_default";
	private static final String LIST_GETBTN = "exitpopaddown_cpb";
	
    /**
     * The shared ImageUtil instance, which fetches row images by URL and reports late loads
     * through a callback.
     */
    ImageUtil imgu = null;
    ListView list = null;
    
    public CpbAdapterExitPop(Context context, List<Adinfo> objects, ListView lv) {
        // Resource id 0 is passed because getView inflates the popup item layout itself.
        super(context, 0, objects);
        imgu = ImageUtil.getInstance();
        list = lv;
    }

    /**
     * The adapter's context must be an Activity, since it is cast to one for its inflater and for
     * startActivity.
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
        
        // The host substring is rewritten first, so the loader and the view tag both get the
        // rewritten URL.
        if (imageUrl.contains("cdn_img-f.example")) {
        	L.i("WARN:URL Contains Illegal Char");
        	imageUrl = imageUrl.replace("cdn_img-f.example", "img.example");
        }

        //ImageView
        final ImageView imgview = (ImageView)view.findViewById(ClassUtil.getIDfromR(activity, "id", LIST_ITEMIMG));
        if (imgview != null) {
            // The tag is the URL this row now wants, and the callback applies a bitmap only if its
            // url still matches.
            imgview.setTag(imageUrl);
            Bitmap img = imgu.getBitmapByUrl(imageUrl, new ImageUtil.ImageCallback() {
                @Override
                public void imageLoad(Bitmap bmp, String url) {
                    if (url.equals(imgview.getTag())) {
                        imgview.setImageBitmap(bmp);
                    }
                }
            });
            // With no bitmap ready yet, the default drawable is shown until the callback supplies
            // the image.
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
        
        Button getbtn = (Button)view.findViewById(ClassUtil.getIDfromR(activity, "id", LIST_GETBTN));
        // The listener is reset on every bind so a recycled row acts on its current ad.
        getbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//clk log
				new Thread() {
					// Both click-log requests run on a new thread, so network work stays off the
					// UI thread.
					public void run() {
						HttpUtils.sendURL(adinfo.getCpb_clk_log());
						HttpUtils.sendURL(adinfo.getXd_clk_log());
					};
				}.start();
				
				// open the ad link
				try {
					Intent intent=new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(adinfo.getLink());
					intent.setData(content_url);
				
					// A failure to parse the link or to start the intent is caught below and only
					// printed.
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        
        String xdimplog = adinfo.getXd_imp_log();
        
        
        // The impression URL is sent on every bind that passes the URLUtil check, including when a
        // row comes back into view.
        if (URLUtil.isValidUrl(xdimplog)) {
        	HttpUtils.sendURL(adinfo.getXd_imp_log());
        }

        return view;
    }
}
