/*
 * Holds the third-party accounts linked to one account. onGetData rebuilds the list from a JSON
 * link_accounts array and turns each entry's type string into a BranelinSDKAccountType constant.
 * getAccountWithType then looks one up by that constant.
 */
package com.branelin.authcore;

import com.base.IPublic;
import com.branelin.core.transform.BranelinTransformTargetAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranelinSDKLinkedAccount implements IPublic, BranelinTransformTargetAction {

    List<BranelinSDKThirdPartyAccount> accounts = new ArrayList<>();

    public BranelinSDKThirdPartyAccount getAccountWithType(BranelinSDKAccountType type) {
        BranelinSDKThirdPartyAccount ret = null;
        if (type != null && accounts != null) {
            for (BranelinSDKThirdPartyAccount account : accounts) {
                // Reference comparison works because parse only returns the shared constants; the
                // first match wins and null is returned if none match.
                if (account.getType() == type) {
                    ret = account;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public void onGetData(JSONObject data, Map<String, Object> paramMap) {
        if (data == null) return;
        JSONArray array = data.optJSONArray("link_accounts");
        // The new list is assigned only after the loop, so a missing array leaves an empty list,
        // while a null data object leaves the old list untouched.
        List<BranelinSDKThirdPartyAccount> linked = new ArrayList<>();

        if (array != null) {
            int len = array.length();
            for (int i = 0; i < len; ++i) {
                Object objItem = array.opt(i);
                // Entries that are not JSON objects are skipped; a missing type becomes Unknow and
                // a missing id an empty string.
                if (objItem != null && objItem instanceof JSONObject) {
                    BranelinSDKThirdPartyAccount account = new BranelinSDKThirdPartyAccount();
                    JSONObject jsonItem = (JSONObject) objItem;
                    account.type = BranelinSDKAccountType.parse(jsonItem.optString("type", ""));
                    account.id = jsonItem.optString("id", "");
                    linked.add(account);
                }
            }
        }
        accounts = linked;
    }
}
