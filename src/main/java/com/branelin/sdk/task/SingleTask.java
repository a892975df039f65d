/*
 * Serializes tasks by tag: while one task with a given tag runs, further starts with that tag are
 * queued in shared static state instead of running. start either marks the tag running and
 * launches the task with a ReleasingListener, or it queues a QueuedCall. When the task finishes,
 * ReleasingListener frees the tag and calls checkNext. checkNext posts the tag to a private
 * HandlerThread, which removes the first queued call with that tag and starts it through
 * BaseTask.runTask. A queued call with a positive waitTime fails with a timeout error if it is
 * still queued when that time passes.
 */
package com.branelin.sdk.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 任务类，用统一的地方做日志记录等操作
 *
 * 使用同一个tag的task同一时间只能有一个在运行，其他的会排队等待，设置了waitTime时超时后返回错误
 *
 */
public abstract class SingleTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends BaseTask<StartInfo, FinishMessage> {

    /**
     * Tags whose task is running. This list is also the lock for callInfos and for creating the
     * handler thread.
     */
    static List<Class<? extends SingleTask>> singleTaskTagRunningList = new ArrayList<Class<? extends SingleTask>>();
    /**
     * Waiting calls in arrival order; because checkNext takes the first match for a tag, calls
     * sharing a tag start first-in first-out.
     */
    static LinkedList<QueuedCall> callInfos = new LinkedList<QueuedCall>();
    static Handler looperHandler = null;
    static HandlerThread handlerThread = null;

    /**
     * Milliseconds a queued call may wait before failing; 0 or less means it waits with no limit.
     */
    long waitTime = 0;
    /**
     * 获取到这个TAG后 所有相同TAG的任务都会等待
     * 默认为任务自身的类
     */
    protected  Class<? extends SingleTask> getSingleTag() {
        // Subclasses can return one shared class so that different task types exclude each other.
        return getClass();
    }

    @Override
    public void start(final StartInfo info, FinishListner listner) {
        ReleasingListener wrappedLisener = null;
        QueuedCall callInfo = null;
        // The check and the add or enqueue happen under one lock, so two starts racing for a free
        // tag cannot both run.
        synchronized (singleTaskTagRunningList) {
            boolean tagExists = singleTaskTagRunningList.contains(getSingleTag());
            if (tagExists) {
                callInfo = new QueuedCall(getSingleTag(), getClass(), info, listner);
                callInfos.add(callInfo);
            } else {
                wrappedLisener = new ReleasingListener(getSingleTag(), listner);
                singleTaskTagRunningList.add(getSingleTag());
            }
        }

        if (wrappedLisener != null) {
            super.start(info, wrappedLisener);
        } else if (callInfo != null && waitTime > 0) {
            // Example: A1 holds the tag and A2 is queued with waitTime 5000. If A1 finishes at
            // 3000, A2 is dequeued and started, and this thread later finds it gone and does
            // nothing. If A1 is still running at 5000, A2 is removed and its listener gets the
            // TaskTimeOut error.
            final QueuedCall queued = callInfo;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(waitTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    QueuedCall stillNotFinished = null;
                    synchronized (singleTaskTagRunningList) {
                        // Matches by identity, because checkNext may already have dequeued and
                        // started this very call.
                        for (QueuedCall elem : callInfos) {
                            if (elem == queued) {
                                stillNotFinished = queued;
                                break;
                            }
                        }
                        if (stillNotFinished != null) {
                            callInfos.remove(stillNotFinished);
                        }
                    }

                    if (stillNotFinished != null) {
                        // The queued listener is the caller's own, not a ReleasingListener, so
                        // this failure leaves the tag held by the running task alone.
                        new CallbackHelper(stillNotFinished.getListener()).fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeTaskTimeOut).setClientMessage("SingleTaskTimeOut").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                    }
                }
            }).start();
        }
    }

    private static void checkNext(final Class<? extends SingleTask> tag) {
        // The thread is created on first use and recreated if it has stopped. The recheck under
        // the lock keeps two callers from both creating one.
        if (handlerThread == null || !handlerThread.isAlive()) {
            synchronized (singleTaskTagRunningList) {
                if (handlerThread == null || !handlerThread.isAlive()) {
                    handlerThread = new HandlerThread("SingleTaskThread");
                    handlerThread.start();
                    looperHandler = new Handler(handlerThread.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 0) {
                                QueuedCall next = null;
                                synchronized (singleTaskTagRunningList) {
                                    for (QueuedCall call : callInfos) {
                                        if (call.getTag() == msg.obj) {
                                            next = call;
                                            break;
                                        }
                                    }
                                    if (next != null) {
                                        callInfos.remove(next);
                                    }
                                }
                                if (next != null) {
                                    // The dequeued call goes back through start on a fresh
                                    // instance, which rechecks the tag and may queue again. That
                                    // instance has waitTime 0, so a requeued call has no timeout.
                                    BaseTask.runTask(next.getTaskClass(), next.getInfo(), next.getListener());
                                }
                            }
                        }
                    };
                }
            }
        }
        if (tag != null) {
            looperHandler.sendMessage(looperHandler.obtainMessage(0, tag));
        }
    }


    static class ReleasingListener implements FinishListner {

        FinishListner listener = null;
        Class<? extends SingleTask> tag = null;

        public ReleasingListener(Class<? extends SingleTask> tag, FinishListner listener) {
            this.listener = listener;
            this.tag = tag;
        }

        @Override
        public void onFinish(TaskResult result) {
            synchronized (singleTaskTagRunningList) {
                // The tag is freed before the caller's listener runs, so a start issued from that
                // listener can take the tag at once.
                singleTaskTagRunningList.remove(tag);
            }
            // Passing the tag wakes only the first waiting call with that tag; calls with other
            // tags stay queued.
            checkNext(tag);
            if (listener != null) {
                listener.onFinish(result);
            }
        }
    }


    protected SingleTask setWaitTime(long waitTime) {
        this.waitTime = waitTime;
        return this;
    }

    /**
     * Unlike BaseTask.runTask, this sets waitTime on the new instance before start, so a queued
     * call can time out.
     */
    public static <StartInfo extends BaseTaskStartInfo, FinishMessage, Task extends SingleTask<StartInfo, FinishMessage>>
    void runTask(Class<Task> cls, StartInfo info, long waitTime, FinishListner<FinishMessage> listner) {
        try {
            Task task = cls.newInstance();
            task.setWaitTime(waitTime).start(info, listner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }


    private static class QueuedCall {

        Class<? extends SingleTask> tag = null;
        Class<? extends SingleTask> taskClass = null;
        BaseTaskStartInfo info = null;
        FinishListner listener = null;

        public QueuedCall(Class<? extends SingleTask> tag, Class<? extends SingleTask> taskClass, BaseTaskStartInfo info, FinishListner listener) {
            this.tag = tag;
            this.taskClass = taskClass;
            this.info = info;
            this.listener = listener;
        }

        public Class<? extends SingleTask> getTaskClass() {
            return taskClass;
        }

        public BaseTaskStartInfo getInfo() {
            return info;
        }

        public FinishListner getListener() {
            return listener;
        }

        public Class<? extends SingleTask> getTag() {
            return tag;
        }
    }

}
