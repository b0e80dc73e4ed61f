/*
 * Links the Reward objects from a JSON array into a chain through each one's next link, and keeps
 * a cursor into it. The cursor is then moved to the first reward still marked as not got, "0" in
 * gavail. The target app id comes from the first element only.
 */
package com.zalvavex.cpb.model;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The data structure for reward array.
 */
public class Rewardarray {

    /**
     * The target app id of the rewards
     */
    private String toapp;

    private Reward headReward;

    private Reward currentReward;

    private Reward point;

    private JSONArray json;

    public Rewardarray(JSONArray jarray) throws JSONException {
        this.toapp = null;
        this.headReward = null;
        this.currentReward = null;
        this.point = null;
        this.json = jarray;

        // An empty array or bad first element throws, as there is no head to build on.
        try {
            headReward = new Reward(jarray.getJSONObject(0));
            currentReward = headReward;
            point = headReward;
            toapp = currentReward.getToapp();
        } catch (JSONException e1) {
            e1.printStackTrace();
            throw e1;
        }

        // Elements after the first that fail to parse are skipped after a printed trace, and the
        // chain links straight to the next good one.
        for (int i = 1; i < jarray.length(); ++i) {
            Reward r;
            try {
                r = new Reward(jarray.getJSONObject(i));
                currentReward.setNext(r);
                currentReward = currentReward.getNext();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The build loop left the cursor on the tail, so it goes back to the head before getShow
        // searches forward. Only the cursor move matters; the returned Reward is dropped.
        resetCurrent();
        getShow();
    }

    private void resetCurrent() {
        currentReward = headReward;
    }

    /**
     * Go to next Reward.
     * 
     * @return true is there has a next point
     */
    public boolean goNext() {
        if (currentReward.hasNext()) {
            currentReward = currentReward.getNext();
            return true;
        }
        return false;
    }

    public boolean needShow() {
        return currentReward.hasNotGot();
    }

    /**
     * Only moves forward. For example, with gavail values 2, 1, 0 the cursor walks from the first
     * reward to the third. If none is "0" it stops on the last reward, and needShow then returns
     * false.
     */
    public Reward getShow() {
        while (!currentReward.hasNotGot()) {
            if (!goNext())
                break;
        }
        return currentReward;
    }

    public String getToapp() {
        return toapp;
    }

    /**
     * @return the headReward
     */
    public Reward getHeadReward() {
        return headReward;
    }

    /**
     * @return the currentReward
     */
    public Reward getCurrentReward() {
        return currentReward;
    }

    public String toString() {
        return json.toString();
    }

    /**
     * Walks from the head whatever the cursor's position and puts an arrow before each reward's
     * JSON.
     */
    public String list() {
        Reward point = headReward;
        StringBuffer sb = new StringBuffer();
        sb.append("-->" + point.toString());
        while (point.hasNext()) {
            point = point.getNext();
            sb.append("-->" + point.toString());
        }
        return sb.toString();
    }
}
