/*
 * Defines the base for extra login accounts: each subclass supplies an id, a JSON form, a token of
 * its own generic type and an AccountType. The nested AccountType and AuthType hold the string
 * codes these accounts are tagged with. AccountType instances are fixed public constants that are
 * matched back from strings by reflection. getAccountTypeValue turns a possibly null type into its
 * string code, falling back to unknown.
 */
package com.branelin.sdk.login;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class BaseAdditionAccount<AccountToken> implements SdkLoginInfo {

    //type中的字段
    public static class AccountType {
        public static final AccountType googlePlayGame = new AccountType("GOOGLE_PLAY_GAME");
        public static final AccountType device = new AccountType("DEVICE");
        public static final AccountType unknown = new AccountType("UNKNOW");

        public static final AccountType oppoNet = new AccountType("OPPO_NET");
        public static final AccountType vivoNet = new AccountType("VIVO_NET");

        String name = null;

        private AccountType(String name) {
            this.name = name;
        }

        /**
         * Scans every public AccountType field by reflection and returns the one whose code equals
         * value. For example, "DEVICE" gives device, while null or an unmatched string such as
         * "XYZ" falls through to unknown. A constant added as another public static field is
         * picked up with no other change.
         */
        public static AccountType fromValue(String value){

            Field[] fields = AccountType.class.getFields();

            AccountType res = unknown;

            if(fields != null) {
                for (Field f : fields) {
                    try{
                        if(f.getType() == AccountType.class){
                            AccountType v = (AccountType)f.get(null);
                            if(v != null && v.getValue().equals(value)){
                                res = v;
                                break;
                            }
                        }
                    }
                    catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            return res;
        }

        public String getValue() {
            return name;
        }

        // 是否为可识别的类型（非unknown）
        public static boolean isKnown(AccountType accountType){
            return null != accountType && unknown != accountType;
        }

        @Override
        public String toString() {
            return getValue();
        }
    }

    public static class AuthType {


        /**
         * 设备认证
         */
        public static final String deviceAuth = "DEVICE_AUTH";

        /**
         * 重新登录认证
         */
        public static final String reloginAuth = "RELOGIN_AUTH";

        /**
         * google play游戏 idToken 认证
         */
        public static final String playGamesIdToken = "PLAY_GAMES_ID_TOKEN";

        /**
         * oauth2认证
         */
        public static final String oauth2 = "OAUTH_2";

        /**
         * google play游戏认证
         */
        public static final String googlePlayGamesAuth = "GOOGLE_PLAY_GAMES_AUTH";

        /**
         * OPPO联盟游戏认证
         */
        public static final String oppoNetAuth = "OPPO_NET_AUTH";

        /**
         * vivo联盟游戏认证
         */
        public static final String vivoNetAuth = "VIVO_NET_AUTH";
    }

    /**
     * Obtain the unique ID of this AdditionAccount.
     *
     * @return AdditionAccount's unique ID.
     */
    @Override
    public abstract String getAccountId();

    @Override
    public abstract JSONObject toJson();

    // 获取account的token
    public abstract AccountToken getAccountToken();

    @Override
    public String getAuthType() {
        // Subclasses that do not override this report device authentication.
        return AuthType.deviceAuth;
    }

    @Override
    public abstract AccountType getAccountType();

    public String getAccountTypeValue() {
        // A null type is reported with the unknown constant's code rather than as null, so callers
        // such as CommonAccount.addLinkAccount get a type code to store.
        AccountType at = getAccountType();
        return (at == null ? AccountType.unknown : at).getValue();
    }

}
