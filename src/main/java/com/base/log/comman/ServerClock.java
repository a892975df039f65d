/*
 * Holds one server/local time pair, written by the time sync on the dispatcher thread and read by
 * event code.
 */
package com.base.log.comman;

/**
 * The server time (epoch seconds) last read from the time URL, with the local time (epoch seconds)
 * at that moment. Events add server_time = serverTime - localTime + their own time. 0 = not known.
 */
public class ServerClock {

    private static final ServerClock INSTANCE = new ServerClock();

    private volatile long serverTime = 0;
    private volatile long localTime = 0;

    public static ServerClock getInstance() {
        return INSTANCE;
    }

    /**
     * Example: server 1000 and local 990 give an offset of 10, which is added to each event's own
     * time.
     */
    public synchronized void setTime(long serverTime, long localTime) {
        this.localTime = localTime;
        this.serverTime = serverTime;
    }

    public long getServerTime() {
        return serverTime;
    }

    public long getLocalTime() {
        return localTime;
    }
}
