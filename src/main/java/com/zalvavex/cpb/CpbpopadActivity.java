/*
 * Shows the pop-up ad as a full activity instead of a PopupWindow. It rebuilds the Adinfo from the
 * string extra that Cpbelex.popad2 sends, uses the bitmap Cpbelex already loaded when there is
 * one, and attaches the click areas that Cpbelex holds. Each showing counts toward the per-image
 * limit through Cpbelex.showOnce.
 */
package com.zalvavex.cpb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.URLUtil;

import com.zalvavex.cpb.model.Adinfo;
import com.zalvavex.util.ClassUtil;
import com.zalvavex.util.HttpUtils;
import com.zalvavex.util.ImageUtil;
import com.zalvavex.view.ClickImageView;

public class CpbpopadActivity extends Activity {
	private static String elex_cpb_poppage = "elex_cpb_poppage";
	private static String adpopcanbtn = "adpopcancel_btn";
	private static String adpopimage = "adimage_cpb";
	private static boolean isAdclose = true;
	private Adinfo popupAdinfo=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ClassUtil.getIDfromR(this,"layout", elex_cpb_poppage));
		String imgs=this.getIntent().getStringExtra("popad");
		popupAdinfo=new Adinfo(imgs);
		// When Cpbelex holds no bitmap, the image is loaded asynchronously below.
		Bitmap popadimg=Cpbelex.popadimg;
		ImageUtil imgu=ImageUtil.getInstance();
		Cpbelex.showOnce(popupAdinfo.getImg1());
		final ClickImageView img=(ClickImageView)findViewById(ClassUtil.getIDfromR(this,"id",adpopimage));
		if (img!=null){
			String xdimplog=popupAdinfo.getXd_imp_log();
			// The impression is logged only when the logging URL is valid.
			if (URLUtil.isValidUrl(xdimplog)) 
				HttpUtils.sendURL(popupAdinfo.getXd_imp_log());
			if (popadimg != null) {
				img.setImageBitmap(popadimg);
			} else {
				popadimg=imgu.getBitmapByUrl(popupAdinfo.getImg1().replace("img-cdn.vendor.example", "img.vendor.example"),
						new ImageUtil.ImageCallback() {
							@Override
							public void imageLoad(Bitmap bmp, String url) {
								img.setImageBitmap(bmp);
							}
						});
			}
			// Sends both click logs and opens the ad link; a failure to start the viewer is
			// caught.
			img.addClickFunction(Cpbelex.downArea, new ClickImageView.clickFunction(){
				@Override
				public void onClick() {
					HttpUtils.sendURL(popupAdinfo.getCpb_clk_log());
					HttpUtils.sendURL(popupAdinfo.getXd_clk_log());
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
				    	intent.setData(Uri.parse(popupAdinfo.getLink()));
				    	startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Closing ends the activity rather than dismissing a window.
			img.addClickFunction(Cpbelex.closeArea, new ClickImageView.clickFunction(){
				@Override
				public void onClick() {
					finish();
				}
			});
		}
		
		// closes the ad automatically after ten seconds
		new Thread(){
			public void run(){
				try {
					sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Runs even when the user has already closed the ad, since nothing stops this
				// thread early.
				finish();
			}
		}.start();
	}
}
