/*
 * Wraps a ResumeCallback so that every event is posted as a Message to a Handler and delivered on
 * the Looper of the thread that built the bus. With a null callback no Handler exists, and every
 * method does nothing.
 */
package com.branelin.sdk.apkupdate.download;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

public class ResumeCallbackBus implements ResumeCallback {


    ResumeCallback callback = null;


    Handler handler;
    /**
     * Message codes for the switch in CallbackHandler; each event type has its own what value.
     */
    private final int msgProgressStatus=0;
    private final int msgMessage = 1;
    private final int msgProgressPair = 2;
    private final int msgFinish = 3;
    private final int msgErrorCode = 4;

    //默认无 callback ，所有回调失效
    public ResumeCallbackBus(ResumeCallback callback) {
        this.callback = callback;
        if (callback != null){
            // new Handler() binds to the current thread's Looper, so a bus with a callback must be
            // created on a thread that has one, such as the main thread.
            handler =  new CallbackHandler();
        }
    }

    @Override
    public void onStatusChanged(int state) {
        if(handler != null )
            handler.sendMessage(handler.obtainMessage(msgProgressStatus, state));
    }

    @Override
    public void onMessage(String msg) {
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(msgMessage, msg));
    }

    @Override
    public void onProgress(int totalBytes, int currentBytes) {
        // Total and current byte counts travel in arg1 and arg2, so no object is needed.
        if(handler != null)
            handler.sendMessage(handler.obtainMessage(msgProgressPair,totalBytes,currentBytes));
    }

    @Override
    public void onFinished() {
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(msgFinish));
    }

    @Override
    public void onErrorCode(int errorCode) {
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(msgErrorCode,errorCode));
    }

    @SuppressLint("HandlerLeak")
    class CallbackHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callback == null){
                return;
            }

            switch (msg.what){
                case msgProgressStatus:
                    // State and error codes were boxed as Integer in obj and are unboxed here.
                    callback.onStatusChanged((int) msg.obj);
                    break;
                case msgMessage:
                    callback.onMessage((String) msg.obj);
                    break;
                case msgProgressPair:
                    callback.onProgress(msg.arg1, msg.arg2);
                    break;
                case msgFinish:
                    callback.onFinished();
                    break;
                case msgErrorCode:
                    callback.onErrorCode((int)msg.obj);
                    break;
            }
        }
    }

}
