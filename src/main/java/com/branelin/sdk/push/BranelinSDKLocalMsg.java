/*
 * Turns a fire time into the date, hour and minute strings of a scheduled notification, keeping
 * title and content as given. Parsing and formatting both use the device's default time zone. Hour
 * and min can be replaced later through their setters.
 */
package com.branelin.sdk.push;

import com.base.IPublic;
import com.base.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本地推送消息
 * <p>
 * fireTime is either a whole number of seconds from now, or a local time "yyyy-MM-dd HH:mm" (seconds
 * may follow). It is turned into the XG date "yyyyMMdd", hour "HH" and min "mm"; a time that cannot
 * be read leaves them null, so BranelinSDKPushManager.addLocalNotification refuses the message.
 */
public class BranelinSDKLocalMsg implements IPublic {
    private String title;
    private String content;
    private String date;
    private String hour;
    private String min;

    public BranelinSDKLocalMsg(String title, String content, String fireTime, String tag, String data) {
        this.title = title;
        this.content = content;
        Date fireDate = parseFireTime(fireTime);
        if (fireDate != null) {
            // A delay of 90 seconds from 10:59:45 gives 11:01:15, so hour 11 and min 01; seconds
            // are dropped, not rounded.
            this.date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(fireDate);
            this.hour = new SimpleDateFormat("HH", Locale.US).format(fireDate);
            this.min = new SimpleDateFormat("mm", Locale.US).format(fireDate);
        }
    }

    private static Date parseFireTime(String fireTime) {
        if (StringUtil.isBlank(fireTime)) {
            return null;
        }
        fireTime = fireTime.trim();
        // Up to nine digits count as seconds, so 120 fires two minutes from now; anything else
        // must match the dashed date form.
        if (fireTime.matches("\\d{1,9}")) {
            return new Date(System.currentTimeMillis() + Long.parseLong(fireTime) * 1000L);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over; parse reads only a prefix, so trailing seconds are ignored.
        format.setLenient(false);
        try {
            return format.parse(fireTime);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }
}
