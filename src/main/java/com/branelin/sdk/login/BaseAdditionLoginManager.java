/*
 * Abstract contract for a login provider over a particular BaseAdditionAccount subtype. Login,
 * relogin and logout each take the current Activity and report through a listener: onSuccess with
 * the typed account, onCancel, or onError with a BranelinSDKError.
 */
package com.branelin.sdk.login;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;

public abstract class BaseAdditionLoginManager<AdditionAccount extends BaseAdditionAccount> {

    public interface AdditionLoginListener<AdditionAccount extends BaseAdditionAccount> {
        void onSuccess(AdditionAccount additionAccount);

        void onCancel();

        void onError(BranelinSDKError error);
    }

    public interface AdditionLogoutListener {
        void onSuccess();

        void onError(BranelinSDKError error);
    }

    public abstract void login(Activity activity, AdditionLoginListener<AdditionAccount> listener);

    public abstract void relogin(Activity activity, AdditionLoginListener<AdditionAccount> listener);

    public abstract void logout(Activity activity, AdditionLogoutListener listener);

}
