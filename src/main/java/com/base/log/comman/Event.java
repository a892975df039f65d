/*
 * Represents one log record as a JSON object, plus retry bookkeeping, and can be passed between
 * Android components through a Parcel. The named-event constructor fills in the event name, a
 * fresh log_id, a seconds timestamp and the process-wide session id. When a server time is known
 * it also adds an adjusted server_time. It then merges in the global params. Both add methods keep
 * keys that are already present, so built-in fields win over global params. The try counters track
 * delivery attempts against a fixed limit.
 */
package com.base.log.comman;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.base.IPublic;
import com.base.util.StringUtil;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable, IPublic{

    /**
     * Generated once when the class loads, so every Event created in the same process carries the
     * same session id.
     */
    static final String           SESSION_ID = UUID.randomUUID().toString();

    /**
     * touchMaxTryTime turns true once tryTimes reaches this value, for example right after the
     * tenth increaseTryTime call.
     */
    static final int              MAX_TRY_TIME = 10;

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Only tryTimes and data are written to a Parcel, so a copy rebuilt from one has lastTryTime 0
     * and onCheck false.
     */
    int tryTimes = 0;
    long lastTryTime = 0;
    JSONObject data = new JSONObject();
    boolean onCheck = false;

    /**
     * Reads the int and then the string, in the same order writeToParcel writes them; if the
     * string is not valid JSON, data stays an empty object.
     */
    protected Event(Parcel in) {
        tryTimes = in.readInt();

        try {
            data = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If source does not parse, data stays empty, so getUuid returns "" and isValidate returns
     * false.
     */
    public Event(String source) {
        try {
            data = new JSONObject(source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Event(String eventName, Context context) {
        try {
            data.putOpt("ev", eventName);
            data.putOpt("log_id", UUID.randomUUID().toString());
            long t = EventHelper.getTimestampSeconds();
            data.putOpt("time", String.valueOf(t));
            data.putOpt("analyze_session_id", SESSION_ID);

            // shift the local timestamp by the known offset between server and local clock
            if (ServerClock.getInstance().getServerTime() != 0) {
                // Example: server time 1000, local time 990 and t 995 give a server_time of 1005.
                data.putOpt("server_time", String.valueOf(ServerClock.getInstance().getServerTime() - ServerClock.getInstance().getLocalTime() + t));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after the built-in keys are set, and add skips existing keys, so a global
        // param cannot replace ev, log_id or time.
        GlobalParams.addTo(this);

    }
    
    public boolean isOnCheck(){
    	return onCheck;
    }
    
    public void setOnCheck(boolean onCheck){
    	this.onCheck = onCheck;
    }

    public boolean isValidate() {
        return !StringUtil.isBlank(getUuid());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tryTimes);
        dest.writeString(data.toString());
    }

    /**
     * Returns true even when an existing key was left unchanged; org.json putOpt stores nothing
     * when the value is null.
     */
    public boolean add(String key,Object value){
        if (StringUtil.isBlank(key)) {
            return false;
        }

        try {
            if (!data.has(key)) {
                data.putOpt(key, value);
            }
            return true;
        }catch (JSONException e){
            e.printStackTrace();
            return false;
        }

    }

    /**
     * If a JSONException occurs partway through, the entries already copied stay in data while the
     * method returns false.
     */
    public boolean add(Map<String,Object> params) {
        if (params == null) {
            return false;
        }
        try {
            for(Map.Entry<String,Object> entry : params.entrySet()){
                if (!data.has(entry.getKey())) {
                    data.putOpt(entry.getKey(), entry.getValue());
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * A missing log_id throws JSONException, which is caught here so the method returns "".
     */
    public String getUuid(){
        try {
            return data.getString("log_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the live object, so a caller's changes also alter what writeToParcel serialises.
     */
    public JSONObject getData() {
        return data;
    }

    public void increaseTryTime(long time) {
        ++tryTimes;
        lastTryTime = time;
    }

    public int getTryTimes() {
        return tryTimes;
    }

    public boolean touchMaxTryTime() {
        return tryTimes >= MAX_TRY_TIME;
    }

    public long getLastTryTime() {
        return lastTryTime;
    }
}
