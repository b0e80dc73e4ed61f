/*
 * Builds a full-screen list of ads from the "cpb" intent extra, parsed by Cpbinfo, with an
 * optional "rewards" JSON extra. getRewardarray parses the rewards and records which target apps
 * no longer need showing. formData then drops ads for those apps. The remaining ads go to a
 * CpbAdapter together with one displayed Reward per reward entry. An optional close button
 * finishes the Activity.
 */
package com.zalvavex.cpb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.zalvavex.cpb.model.Adinfo;
import com.zalvavex.cpb.model.Cpbinfo;
import com.zalvavex.cpb.model.Reward;
import com.zalvavex.cpb.model.Rewardarray;
import com.zalvavex.util.ClassUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * cpb ad list Activity
 * 
 */

public class CpbActivity extends Activity {
	
	/**
	 * App ids of reward entries whose needShow() is false; formData removes any ad whose appid is
	 * in this list.
	 */
	private List<String> toappgot = null;
	
	/**
	 * Holds one Rewardarray per key of the rewards JSON, or null when the extra is absent or fails
	 * to parse.
	 */
	private List<Rewardarray> allReward = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Layout and view ids are looked up by resource name at runtime through ClassUtil, not
        // through generated R constants.
        setContentView(ClassUtil.getIDfromR(this,"layout","elex_cpb_listview"));
        
        if (toappgot == null) {
        	toappgot = new ArrayList<String>();
        }
        
        ListView lv = (ListView)findViewById(ClassUtil.getIDfromR(this, "id", "elex_cpb_listview"));
        
        List<Adinfo> formdatas = getData();
        
        // also fills toappgot, which formData filters against
        allReward = getRewardarray();
        
        List<Reward> reward = null;
        
        // With no parsed rewards, reward stays null, and CpbAdapter then finds no reward for any
        // row.
        if (allReward != null) {
        	reward = getReward(allReward);
        }
        
        lv.setAdapter(new CpbAdapter(this, formData(formdatas), reward, lv));

        // finish
        Button close = (Button)findViewById(ClassUtil.getIDfromR(this, "id", "closecpb"));
        
        // The layout may lack a close button, so the listener is attached only when the view
        // exists.
        if (close != null) {
        	close.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				finish();
    			}
    		});
        }

    }
	
	private List<Adinfo> getData() {
    	String cpbinfo = getIntent().getStringExtra("cpb");
    	
    	Cpbinfo cpb = new Cpbinfo(cpbinfo);
    	
    	return cpb.getAds();
    }
	
	/**
	 * Keeps the input order. For example, ads with appids a, b and c, with toappgot holding b,
	 * give [a, c].
	 */
	private List<Adinfo> formData(List<Adinfo> data) {
		
		List<Adinfo> ret = new ArrayList<Adinfo>();
		
		for (Adinfo ad : data) {
			if (!toappgot.contains(ad.getAppid())) {
				ret.add(ad);
			}
		}
		
		return ret;
	}
	
	/**
	 * Collects the Reward that each entry reports through getShow, in the order the JSON keys were
	 * iterated.
	 */
	private List<Reward> getReward(List<Rewardarray> all) {
		List<Reward> ret = new ArrayList<Reward>();
		
		for (Rewardarray ra : all) {
			ret.add(ra.getShow());
		}
		
		return ret;
	}
	
	/**
	 * Expects a JSON object whose values are arrays, each wrapped in a Rewardarray. A
	 * JSONException discards the partial list and returns null, but ids already added to toappgot
	 * before the failure stay there.
	 */
	private List<Rewardarray> getRewardarray() {
		String rewards = getIntent().getStringExtra("rewards");
		
		if (rewards != null) {
			try {
				JSONObject rjson = new JSONObject(rewards);
				List<Rewardarray> ret = new ArrayList<Rewardarray>();
				Iterator<String> i = rjson.keys();
				
				while (i.hasNext()) {
					String toappid = i.next();
					
					Rewardarray ra = new Rewardarray(rjson.getJSONArray(toappid));
					
					if (!ra.needShow()) {
						toappgot.add(ra.getToapp());
					}
						
					ret.add(ra);
				}
				
				return ret;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		else
			return null;
	}
}
