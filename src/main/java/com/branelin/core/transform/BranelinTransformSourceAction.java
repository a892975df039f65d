package com.branelin.core.transform;

import java.util.Map;

import org.json.JSONObject;

/**
 * 公用回调出来的地方
 */
public interface BranelinTransformSourceAction {
    /**
     * The result goes straight to BranelinTransformTargetAction.onGetData without any null check
     * on the value.
     */
    JSONObject getJsonData();

    Map<String, Object> getParams();

}
