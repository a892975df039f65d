/*
 * Runs an asynchronous task. start logs a task-start event when getTaskName is not null, then
 * hands onStart to ThreadUtil.runOnMainThread along with a CallbackHelper that wraps the caller's
 * listener. The subclass's onStart reports back through that helper's finish or fail. Each of
 * these builds a TaskResult and posts it to the listener, again through
 * ThreadUtil.runOnMainThread. runTask builds a task by reflection and starts it.
 */
package com.branelin.sdk.task;

import com.base.IPublic;
import com.base.util.ThreadUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;

import java.util.HashMap;

/**
 * 任务类，用统一的地方做日志记录等操作
 *
 */
public abstract class BaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> implements IPublic {

    public void start(final StartInfo info, final FinishListner listner) {
        if (getTaskName() != null) {
            BranelinSDKEvents.logSDKInfo("SDK_taskStart", new HashMap() {{
                put("taskName", getTaskName());
            }}, new BranelinSDKModuleInfo("sdk", "task"));
        }
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onStart(info, new CallbackHelper(listner));
            }
        });
    }

    /**
     * 具体任务实现，不可阻断主线程
     */
    protected abstract void onStart(StartInfo info, CallbackHelper callbackHelper);

    /**
     * Instantiates cls through its no-argument constructor; if that fails, the stack trace is
     * printed and the listener is never called.
     */
    public static <StartInfo extends BaseTaskStartInfo, FinishMessage, Task extends BaseTask<StartInfo, FinishMessage>>
    void runTask(Class<Task> cls, StartInfo info, FinishListner<FinishMessage> listner) {
        try {
            cls.newInstance().start(info, listner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public abstract String getTaskName();

    public interface FinishListner<FinishMessage> {
        void onFinish(TaskResult<FinishMessage> result);
    }

    public class CallbackHelper {
        FinishListner<FinishMessage> listener = null;

        public CallbackHelper(FinishListner<FinishMessage> listner) {
            this.listener = listner;
        }

        public void finish(FinishMessage value) {
            deliver(new TaskResult<FinishMessage>(value));
        }

        public void fail(BranelinSDKError error) {
            deliver(new TaskResult<FinishMessage>(error));
        }

        private void deliver(final TaskResult<FinishMessage> finishMessageTaskResult) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFinish(finishMessageTaskResult);
                    }
                    // Clearing after the call means a delivery that runs after an earlier one has
                    // already run finds the listener null and drops its result.
                    listener = null;
                }
            });
        }

    }
}
