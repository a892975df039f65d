/*
 * Turns one placement entry of an ad unit's JSON config into a line item. The fields come from the
 * keys network, placement, placementData, price (stored as ecpm) and content. Each key is read on
 * its own, and a missing or mistyped key is logged through LManager.elog while that field keeps
 * its default.
 */
package com.galvono;

import org.json.JSONObject;

public class JDAdAdLineItem {
    /**
     * Stays -1 when "price" is absent or not numeric, so callers can't tell an unreadable price
     * from a real -1.
     */
    private double ecpm = -1;
    private String network = "unknow";
    private String placement;
    private String content;
    private JSONObject placementData;

    JDAdAdLineItem(JSONObject jsonObject) {
        try {
            network = jsonObject.getString("network");
        } catch (Exception e) {
            LManager.elog("Can't get ecp of network:" + jsonObject);
        }
        placement = "unknow";
        try {
            placement = jsonObject.getString("placement");
        } catch (Exception e) {
            LManager.elog("Can't get ecp of placement:" + jsonObject);
        }

        // Starts as an empty object, so a missing "placementData" key gives {} rather than null.
        // Content has no default and stays null when absent.
        placementData = new JSONObject();
        try {
            placementData = jsonObject.getJSONObject("placementData");
        } catch (Exception e) {
            LManager.elog("Can't get ecp of placementData:" + jsonObject);
        }
        try {
            ecpm = jsonObject.getDouble("price");
        } catch (Exception e) {
            LManager.elog("Can't get ecp of placement:" + jsonObject);
        }
        try {
            placementData = jsonObject.getJSONObject("placementData");
        } catch (Exception e) {
            LManager.elog("Can't get ecp of placement:" + jsonObject);
        }
        try {
            content = jsonObject.getString("content");
        } catch (Exception e) {
            LManager.elog("Can't get ecp of content:" + jsonObject);
        }
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getNetwork() {
        return network;
    }

    public String getPlacement() {
        return placement;
    }

    public JSONObject getPlacementData() {
        return placementData;
    }

    public String getContent() {
        return content;
    }
}
