/*
 * Sends duration heartbeats on the main looper, spaced by a growing schedule of intervals. Each
 * fired message adds the current interval to a running total, reports it to the event tracker and
 * schedules the next beat. Stopping keeps the unused part of the current wait, and starting again
 * resumes from that remainder.
 */
package com.base.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.base.util.LogUtil;

public class HeartBeat extends Handler {
    private static HeartBeat INSTANCE = new HeartBeat(Looper.getMainLooper());

    public static HeartBeat getInstance() {
        return INSTANCE;
    }

    private static final int MSG_HEARTBEAT = 0x13;
    // heartbeat intervals in seconds; the last one repeats once reached
    private final int[] INTERVALS = new int[]{10, 20, 30, 60, 180, 300, 600, 1200};
    private static String TAG = "XXLOG";
    int index = 0;
    int maxIndex = INTERVALS.length - 1;
    private long nextDelay = INTERVALS[0] * 1000;
    private long lastStartTime = 0;
    private long totalDuration = 0;


    HeartBeat(Looper l) {
        super(l);
    }

    public void stopHeartBeat() {
        removeMessages(MSG_HEARTBEAT);
        long elapsedMillis = System.currentTimeMillis() - lastStartTime;
        // For example, with a 20000 ms wait, stopping after 5000 ms leaves 15000 ms for the next
        // start.
        nextDelay -= elapsedMillis;
        LogUtil.d(TAG + "onStopHeartBeat");
        LogUtil.d(TAG + "useHeartSeconds: " + elapsedMillis);
        LogUtil.d(TAG + "nextTimeHeartSeconds: " + nextDelay);
    }

    public void startHeartBeat() {
        lastStartTime = System.currentTimeMillis();
        this.sendEmptyMessageDelayed(MSG_HEARTBEAT, nextDelay);

        LogUtil.d(TAG + "onReStartHeartBeat");
        LogUtil.d(TAG + "onReStartHeartBeat--nextTimeHeartSeconds: " + nextDelay);
    }


    @Override
    public void handleMessage(Message msg) {
        // The total is in seconds because the intervals are seconds; after the 10 and 20 second
        // beats it reports 30.
        totalDuration += INTERVALS[index];
        LogUtil.d(TAG + "durtaion: " + totalDuration);
        LogUtil.d(TAG + "curPos: " + index);

        EventTracker.getInstance().trackDuration(totalDuration);
        lastStartTime = System.currentTimeMillis();

        // The index stops at the last slot, so every later beat is 1200 seconds apart.
        if (index < maxIndex) {
            index++;
        }
        nextDelay = INTERVALS[index] * 1000;
        this.sendEmptyMessageDelayed(MSG_HEARTBEAT, nextDelay);

        super.handleMessage(msg);
    }
}
