/*
 * Two-way completion callback: success receives the typed result, failure an SDK error.
 */
package com.branelin.core;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKCallback<ResultInfo> extends IPublic {
    void success(ResultInfo r);

    void failure(BranelinSDKError error);
}
