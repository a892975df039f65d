/*
 * Hands a source's JSON and params to a target's onGetData, and does nothing when either side is
 * null.
 */
package com.branelin.core.transform;

/**
 * 数据传送所用的
 */
public class BranelinTransMaker {
    public static void transferData(BranelinTransformTargetAction target, BranelinTransformSourceAction action) {
        if (action != null && target != null) {
            target.onGetData(action.getJsonData(), action.getParams());
        }
    }
}
