/*
 * Holds one linked third-party account's type and id, set directly by BranelinSDKLinkedAccount or
 * through Builder.
 */
package com.branelin.authcore;

import com.base.IPublic;

public class BranelinSDKThirdPartyAccount implements IPublic {

    BranelinSDKAccountType type;
    String nickname;
    String id;

    public BranelinSDKAccountType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public static class Builder {

        /**
         * Every setter writes to this one instance and build returns it without copying, so
         * setting after build changes the account already returned.
         */
        BranelinSDKThirdPartyAccount account = new BranelinSDKThirdPartyAccount();
        public Builder setType(BranelinSDKAccountType type) {
            account.type = type;
            return this;
        }

        public Builder setId(String id) {
            account.id = id;
            return this;
        }

        public BranelinSDKThirdPartyAccount build() {
            return account;
        }
    }
}
