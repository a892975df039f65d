/*
 * Builds failure reports for an ad load, either as an instance or as a JSONObject. The constructor
 * copies the ad unit id, a network name from LManager, the error code, the message and the server
 * extras out of an AdResponse, but only the ad unit id has a getter. The two static getJsonObj
 * overloads build the report without an instance. Each put sits in its own try, so a step that
 * throws is skipped and the other keys are still written.
 */
package com.galvono;

import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.network.AdResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdapterFailure {
    private int errorCode = 0;
    private String errorMSg = "unknow";
    private String network = "unknow";
    private Map data = null;
    private String adUnitID = "unknow";

    public AdapterFailure(AdResponse adResponse, int code, String msg) {
        adUnitID = adResponse.getAdUnitId();
        network = LManager.getNetworkType(adResponse);
        errorCode = code;
        errorMSg = msg;
        data = adResponse.getServerExtras();
    }

    public String getAdUnitId() {
        return adUnitID;
    }

    /**
     * Writes the keys network, adUnitID, errorCode, errorMSg (the enum's toString) and data (the
     * server extras). Failures are swallowed one by one, so a null adResponse or code can give
     * back a partial or empty object rather than throwing.
     */
    public static JSONObject getJsonObj(AdResponse adResponse, LansaNiaErrorCode code) {
        JSONObject jsonObject = new JSONObject();
        try {
            String network = LManager.getNetworkType(adResponse);
            jsonObject.put("network", network);
        } catch (Exception e) {
        }
        try {
            String adUnit = adResponse.getAdUnitId();
            jsonObject.put("adUnitID", adUnit);
        } catch (Exception e) {
        }
        try {
            jsonObject.put("errorCode", code.getIntCode());
        } catch (Exception e) {
        }
        try {
            jsonObject.put("errorMSg", code.toString());
        } catch (Exception e) {
        }
        try {
            Map data = adResponse.getServerExtras();
            jsonObject.put("data", data);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * The network name is looked up outside any try, so a null cls throws to the caller. There is
     * no adUnitID key: the ad unit goes inside data, so adUnit "abc" gives data
     * {"placement_id":"abc"}.
     */
    public static JSONObject getJsonObj(String adUnit, LansaNiaErrorCode code, Class cls) {
        String network = LManager.getNetworkTypeFromClassName(cls.getName());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("network", network);
        } catch (Exception e) {
        }
        try {
            jsonObject.put("errorCode", code.getIntCode());
        } catch (Exception e) {
        }
        try {
            jsonObject.put("errorMSg", code.toString());
        } catch (Exception e) {
        }
        try {
            Map map = new HashMap();
            map.put("placement_id", adUnit);
            jsonObject.put("data", map);
        } catch (Exception e) {
        }
        return jsonObject;
    }

}
