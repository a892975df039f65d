/*
 * Keeps the app's saved game accounts in one encrypted file in the app's files directory, through
 * a single shared instance. getInstance runs init once a Context is given; init resolves the key
 * and file path and loads the file into a map keyed by game account id. Every change rewrites the
 * whole file through saveAccounts. The file holds a JSON object mapping ids to
 * CommonAccount.toJsonString output, Base64-encoded and then AES-encrypted.
 */
package com.branelin.sdk.login.account;

import android.content.Context;

import com.base.log.JMData;
import com.base.util.Base64;
import com.base.util.JsonUtil;
import com.base.util.encrypt.AESencryptUtil;
import com.base.util.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class CommonAccountManager {
    static CommonAccountManager instance;

    private final String fileName = ".a.pt";
    protected String filePath = null;
    private String aesKey = null;

    /**
     * Keyed by game account id; insertion order matters only as the tiebreak in getAccounts, since
     * Collections.sort keeps equal elements in place.
     */
    private LinkedHashMap<String, CommonAccount> accounts = new LinkedHashMap<>();

    private CommonAccount currentAccount = null;

    /**
     * Set after the first init with a non-null Context, even when loading failed, so a bad file is
     * not reread on later getInstance calls.
     */
    Boolean initialized = false;

    private CommonAccountManager() {
    }

    private void init(Context ctx) {

        if (this.initialized) return;
        // A null Context leaves the manager without a file path, so saveAccounts returns false
        // until a later getInstance call passes a Context.
        if (null == ctx) {
            return;
        }


        // init action
        synchronized (fileName) {
            if (!this.initialized) {
                try {
                    aesKey = getAesKey(ctx);
                    filePath = ctx.getFilesDir().getAbsolutePath() + File.separator + fileName;
                    loadAccounts();
                } catch (Throwable e) {
                    e.printStackTrace();
                }


                this.initialized = true;
            }
        }
    }

    /**
     * Every call goes through init, which returns at once after the first setup; the second null
     * check inside the lock stops two first callers from making two instances.
     */
    public static CommonAccountManager getInstance(Context ctx) {

        if (null != instance) {
            instance.init(ctx);
            return instance;
        }

        // lock and init;
        synchronized (CommonAccountManager.class) {
            if (null != instance) {
                instance.init(ctx);
                return instance;
            }

            instance = new CommonAccountManager();
            instance.init(ctx);
        }

        return instance;
    }


    /**
     * Reverses saveAccounts: decrypts with the AES key, Base64-decodes, then parses the outer
     * object. A missing file leaves the map empty and still returns true. A decrypt or parse
     * failure returns false and keeps whatever the map held.
     */
    private boolean loadAccounts() {

        boolean res = true;
        boolean isNeedReset = false;
        FileInputStream fileInputStream = null;
        try {

            FileUtils.makeDirs(filePath);

            fileInputStream = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
        }

        if (null != fileInputStream) {

            try {

                String fileContent = FileUtils.readFileAsString(fileInputStream);

                AESencryptUtil encryptUtil = new AESencryptUtil(aesKey);
                fileContent = encryptUtil.decrypt(fileContent);
                fileContent = Base64.decode(fileContent, "UTF-8");

                JSONObject jsonObject = new JSONObject(fileContent);

                // If the map already had entries before this read, the merged result is written
                // back after a successful load.
                if(accounts.size() > 0) isNeedReset = true;

                Iterator<String> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String gameAccountId = keys.next();
                    String accountJson = JsonUtil.getString(jsonObject, gameAccountId, null);
                    try{
                        // A value that fails to parse is skipped.
                        CommonAccount account = CommonAccount.loadFromJson(accountJson);
                        if (null != account) accounts.put(gameAccountId, account);
                    }
                    catch(Throwable t){
                        t.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                res = false;
            } finally {

                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(res && isNeedReset) saveAccounts();
        }

        return res;
    }

    /**
     * Serializes the whole map in the reverse order of loadAccounts: JSON, then Base64, then AES.
     * Returns false if init never set a path, the file cannot be opened or any step throws.
     */
    protected boolean saveAccounts() {

        boolean res = true;

        if (null == filePath) return false;

        FileUtils.makeDirs(filePath);

        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(filePath);
        } catch (Exception e) {
        }

        if (null != fileOutputStream) {

            try {

                //accounts map convert to json string
                JSONObject jo = new JSONObject();

                for (String i : accounts.keySet()) {
                    jo.put(i, accounts.get(i).toJsonString());
                }

                String jsonStr = jo.toString();

                jsonStr = Base64.encode(jsonStr, "UTF-8");

                AESencryptUtil encryptUtil = new AESencryptUtil(aesKey);
                jsonStr = encryptUtil.encrypt(jsonStr);

                FileUtils.writeStringToFile(fileOutputStream, jsonStr);

            } catch (Exception e) {

                e.printStackTrace();
                res = false;

            } finally {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            res = false;
        }

        return res;
    }

    /**
     * The id goes to JMData as the global "account_id" parameter before storing. Passing null
     * still reaches addAccount, which clears every stored account and then returns false.
     */
    public void setCurrentAccount(CommonAccount currentAccount) {
        this.currentAccount = currentAccount;

        if (null != currentAccount) {
            JMData.setGlobalParam("account_id", currentAccount.getGameAccountId());
        }


        addAccount(currentAccount);
    }

    public CommonAccount getCurrentAccount() {
        return currentAccount;
    }

    public boolean addAccount(CommonAccount account){
        // Clearing first means the map and file end up holding only this account; a null account
        // throws after the clear and is caught, returning false.
        clearAccounts();
        boolean res = false;
        try {
            accounts.put(account.getGameAccountId(), account);
            res = saveAccounts();
        } catch (Throwable t){

        }

        return res;
    }

    public boolean removeAccount(CommonAccount account){
        boolean res = false;
        try {
            accounts.remove(account.getGameAccountId());
            res = saveAccounts();
        } catch (Exception e) {

        }

        return res;
    }

    /**
     * Returns the account with the latest lastLoginTime, or null when none are stored.
     */
    public CommonAccount getFirstAccount(){
        List<CommonAccount> res = getAccounts();
        if(res.size() > 0) return res.get(0);
        return null;
    }

    public int getAccountCount(){
        return accounts.size();
    }

    /**
     * Empties the map, writes that empty state, then deletes the file if one exists; returns true
     * whatever happens.
     */
    public boolean clearAccounts(){
        accounts.clear();
        saveAccounts();
        if(null != filePath){
            File file = new File(filePath);
            try{
                if(file.exists() && file.isFile()) file.delete();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Returns a new list, latest login first. For example, times 300, 100 and 200 come back as
     * 300, 200, 100.
     */
    public List<CommonAccount> getAccounts() {
        List<CommonAccount> res = new ArrayList<>();
        res.addAll(accounts.values());
        //sort order
        Collections.sort(res, new Comparator<CommonAccount>() {
            @Override
            public int compare(CommonAccount accountMode1, CommonAccount accountMode2) {
                // latest login first
                if(accountMode1.getLastLoginTime() > accountMode2.getLastLoginTime()){
                    return -1;
                }
                if(accountMode1.getLastLoginTime() < accountMode2.getLastLoginTime()){
                    return 1;
                }

                return 0;
            }
        });

        return res;
    }

    private String getAesKey(Context ctx){
        return "REPLACE_WITH_KEY";
    }

}
