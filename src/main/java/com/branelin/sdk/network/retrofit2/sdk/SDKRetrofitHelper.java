/*
 * Keeps one process-wide map of request headers and runs Retrofit calls on a new background thread
 * with retries. Headers are added or dropped through chained putHeader and removeHeader calls, and
 * getHeaders returns the live map in the shape the router interfaces take for their @HeaderMap
 * parameter. enqueueWithRetry executes a call synchronously on its own thread, clones it before
 * each attempt so a failed attempt can be sent again, and reports through a RetryCallback.
 * isSuccess turns a server state's code into a success flag.
 */
package com.branelin.sdk.network.retrofit2.sdk;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class SDKRetrofitHelper {

    /**
     * Adds retry hooks to Retrofit's Callback; every method here, including onResponse and
     * onFailure, is invoked on the worker thread started by enqueueWithRetry, not on the caller's
     * thread.
     */
    public interface RetryCallback<T> extends Callback<T> {
        /**
         * 本次请求执行失败 , 失败重试前回调
         *
         * @param call           请求
         * @param t              异常
         * @param retryCount     失败重试次数
         */
        void onRetry(Call<T> call, Throwable t, int retryCount);

        /**
         * 返回两次重试之间时间间隔
         * <=0: 立即重试
         * >0: 间隔该时间(毫秒)后再发起请求
         *
         * @param retryCount     失败重试次数
         * @return 重试间隔(毫秒)
         */
        long getRetryDelay(int retryCount);
    }

    /**
     * Shared by every user of the singleton and returned as-is by getHeaders, so later puts and
     * removes show up in maps already handed out.
     */
    private Map<String, String> headers;

    private SDKRetrofitHelper() {
        headers = new HashMap<>();
    }

    public static SDKRetrofitHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the instance is created when this nested class is first loaded, which happens
     * on the first getInstance call.
     */
    private static class SingletonHolder {
        private static SDKRetrofitHelper instance = new SDKRetrofitHelper();
    }

    /**
     * Ignores the pair when either part is null or only whitespace; an existing key is
     * overwritten.
     */
    public SDKRetrofitHelper putHeader(String key, String value) {
        if (isBlank(key) || isBlank(value)) {
            return this;
        }
        headers.put(key, value);
        return this;
    }

    public SDKRetrofitHelper removeHeader(String key) {
        if (isBlank(key)) {
            return this;
        }
        headers.remove(key);
        return this;
    }

    private boolean isBlank(String s) {
        return (s == null || s.trim().length() == 0);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * retries counts total attempts, not extra ones: with retries=3, attempts 1 and 2 fail, and
     * each calls onRetry(times) and waits getRetryDelay(times); the third failure calls onFailure.
     * A value of 1, 0 or below gives a single attempt. Returns at once; a null call does nothing.
     */
    public <T> void enqueueWithRetry(Call<T> call, RetryCallback<T> callback, final int retries) {
        if (call == null) {
            return;
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                int times = 1;
                final int tryCount= retries>0?retries:0;
                long delay = 0;
                Response<T> response = null;

                Call<T> curCall = call;
                Throwable throwable ;

                while (true) {
                    // Cloned before execute because a Retrofit Call can be executed only once; the
                    // clone becomes the next attempt.
                    Call<T> nextCall = curCall.clone();
                    throwable = null;
                    try {
                        response = curCall.execute();
                    } catch (Throwable t) {
                        throwable = t;
                        response = null;
                    }

                    // Any non-null Response ends the loop, including HTTP error statuses, so
                    // onResponse has to check the status itself.
                    if (response != null) {
                        break;
                    }

                    // 未抛出异常的空响应: 直接再次执行当前请求
                    if (throwable == null) {
                        continue;
                    }

                    if (times < tryCount) {
                        if (callback!=null) {
                            callback.onRetry(curCall, throwable, times);
                            delay = callback.getRetryDelay(times);
                        }else{
                            delay = 0l;
                        }

                        times++;

                        // Clamped because Thread.sleep throws IllegalArgumentException for a
                        // negative value.
                        if (delay < 0) {
                            delay = 0;
                        }

                        // An interrupt is only logged; the retry still goes ahead.
                        try {
                            Thread.sleep(delay);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                        curCall = nextCall;
                    } else {
                        if (callback != null) {
                            callback.onFailure(curCall, throwable);
                        }
                        return;
                    }
                }
                // curCall is the attempt that produced this response.
                if (callback!=null) {
                    callback.onResponse(curCall, response);
                }
            }
        });
        worker.start();
    }

    /**
     * 请求是否成功
     */
    public static boolean isSuccess(SDKServerResponeState state){
        // A null state, or the default code -1 that was never set, counts as failure; only code 0
        // is success.
        if (state == null){
            return false;
        }
        return state.getCode()==0?true:false;
    }
}
