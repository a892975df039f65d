/*
 * Holds a task's outcome, either a value or a BranelinSDKError. isSuccess is true exactly when
 * error is null, so a result built with a null value still counts as success.
 */
package com.branelin.sdk.task;

import com.branelin.core.info.BranelinSDKError;

/**
 * Task的返回结果
 *
 */

public class TaskResult<FinishMessage> {

    FinishMessage value = null;
    BranelinSDKError error = null;

    public TaskResult(BranelinSDKError error) {
        this.error = error;
    }

    public TaskResult(FinishMessage value) {
        this.value = value;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean isSuccess() {
        return  !hasError();
    }

    public FinishMessage getValue() {
        return value;
    }

    public BranelinSDKError getError() {
        return error;
    }
}
