/*
 * Holds the Context given at construction and returns it unchanged; with no setter it stays fixed
 * for the object's life.
 */
package com.branelin.sdk.task;

import android.content.Context;

import com.base.IPublic;

/**
 * 任务启动参数的基类，持有启动任务的上下文（可以为null）
 */
public class BaseTaskStartInfo implements IPublic {
    private Context context;

    public BaseTaskStartInfo(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
