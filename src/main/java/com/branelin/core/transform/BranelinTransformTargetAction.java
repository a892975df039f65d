/*
 * Receives the JSON object and params map that BranelinTransMaker takes from a source action.
 */
package com.branelin.core.transform;

import java.util.Map;

import org.json.JSONObject;

/**
 * 公用响应回调的地方
 */
public interface BranelinTransformTargetAction {
    void onGetData(JSONObject jsonObject, Map<String, Object> params);
}
