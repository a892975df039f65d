/*
 * Holds one ad unit's waterfall config together with its load state. The constructor reads
 * "adunitId" and the "placements" array into line items. Those items are kept both in a map keyed
 * by placement and in a list that keeps JSON order. Callers set the status and the next-load time,
 * and canBeLoad checks them to decide whether a new load may start. After setCurrentPlaceMentID
 * names the chosen placement, getCurrentEcpm can report that placement's price.
 */
package com.galvono;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDAdAdunitMessage {

    /**
     * Keyed by placement, so two entries with the same placement leave only the later one here,
     * while both stay in OrderlineItems. Entries without a placement all share the key "unknow".
     */
    private HashMap<String, JDAdAdLineItem> lineItems;
    private ArrayList<JDAdAdLineItem> OrderlineItems;
    public static final long DEFAULT_WAIT_LONT=10*1000;
    private int priority;
    private String adunitId = "unknow";
    private String currentPlaceMentID;
    private long waitTime;
    private String adtype = "unknow";
    private JDAdStatus status;
    private long lastModifyTime = 0;
    private long nextCanBeLoadTime = 0;

    public JDAdAdunitMessage(JSONObject jsonObject, String adtype, int order, long waitTime, JDAdStatus status, long nextCanBeLoadTime) throws JSONException {
        // A missing "adunitId" throws JSONException out of the constructor. A missing or malformed
        // "placements" is swallowed, which leaves empty collections, or keeps the items parsed
        // before the bad entry.
        this.adunitId = jsonObject.getString("adunitId");
        this.priority = order;
        this.adtype = adtype;
        this.waitTime = waitTime;
        this.nextCanBeLoadTime = nextCanBeLoadTime;
        this.status = status;

        lineItems = new HashMap<>();
        OrderlineItems = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("placements");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                JDAdAdLineItem jdAdAdLineItem = new JDAdAdLineItem(item);
                lineItems.put(jdAdAdLineItem.getPlacement(), jdAdAdLineItem);
                OrderlineItems.add(jdAdAdLineItem);
            }
        } catch (Exception e) {

        }
    }

    public String printSelf() {
        // Fixed-width columns of 4, 30, 15 and 30 characters, with the "JDAdStatus " prefix
        // removed, so AD_STATUS_IDLE prints as "idle". Status must be non-null here.
        String str = String.format("%-4d %-30s %-15s %-30s", priority,adunitId, adtype, status.toString().replace("JDAdStatus ", ""));
        return str;
    }


    /**
     * Idle and close-add allow a load at once. Load fail and playback error allow it only strictly
     * after nextCanBeLoadTime: with 5000, nowTime 5000 gives false and 5001 gives true. Every
     * other status, null included, gives false.
     */
    public boolean canBeLoad(long nowTime) {
        try {
            if (status == JDAdStatus.AD_STATUS_IDLE || status == JDAdStatus.AD_STATUS_CLOSE_ADD) {
                return true;
            } else if (status == JDAdStatus.AD_STATUS_LOAD_FAIL || status == JDAdStatus.AD_STATUS_PLAYBACK_ERROR) {
                return nowTime > nextCanBeLoadTime;
            }
            return false;
        } catch (Exception e) {
            LManager.elog( "JDAdQueueStatus---canBeLoad---Error");
            return false;
        }
    }
    /**
     * Gives -1 when no placement is chosen. For a placement found in lineItems it gives that
     * item's ecpm, and for one not found it gives 0.01. The -3 start value comes back only if an
     * exception interrupts.
     */
    public double getCurrentEcpm(){
        double  ret = -3;;
        try{
            if (currentPlaceMentID==null||currentPlaceMentID.length()==0){
                return  -1;
            }
            if (lineItems != null && lineItems.size() > 0 && lineItems.containsKey(currentPlaceMentID)) {
                JDAdAdLineItem jdAdAdLineItem = lineItems.get(currentPlaceMentID);
                ret = jdAdAdLineItem.getEcpm();
            }else{
                ret =0.01;
            }
        }catch (Exception e){
        }
        return  ret;
    }

    public HashMap<String, JDAdAdLineItem> getLineItems() {
        return lineItems;
    }

    public ArrayList<JDAdAdLineItem> getOrderlineItems() {
        return OrderlineItems;
    }

    public int getOrder() {
        return priority;
    }

    public String getAdunitId() {
        return adunitId;
    }

    public void setCurrentPlaceMentID(String currentPlaceMentID){
        this.currentPlaceMentID = currentPlaceMentID;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public String getAdtype() {
        return adtype;
    }

    public void setStatus(JDAdStatus status) {
        this.status = status;
    }

    public JDAdStatus getStatus() {
        return status;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setNextCanBeLoadTime(long nextCanBeLoadTime) {
        this.nextCanBeLoadTime = nextCanBeLoadTime;
    }

    public long getNextCanBeLoadTime() {
        return nextCanBeLoadTime;
    }
}
