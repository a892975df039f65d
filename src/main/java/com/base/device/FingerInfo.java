/*
 * Collects a one-time snapshot of device, OS, locale, screen, network, storage and app details
 * into the fields of one shared instance, putting "NULL", "0" or a similar placeholder wherever a
 * value is empty or its lookup throws. getFinger builds that instance lazily on the first call and
 * returns the same object afterwards. complete later fetches the advertising id on a background
 * task and reports back through CompleteListener. toJson and FromJsonString copy the instance
 * fields to and from a flat JSON object by reflection, so each non-static, non-final field name is
 * also a JSON key. The static tmpIdfa carries a fetched advertising id into any instance built
 * later.
 */
package com.base.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.base.getfa.AdvertisingIdClient;
import com.base.id.Puid;
import com.base.util.LogUtil;
import com.base.util.PackageUtil;
import com.base.util.ThreadUtil;
import com.base.util.app.NetworkUtil;
import com.base.util.app.StorageUtil;
import com.base.util.io.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerInfo {

    /**
     * Shared instance handed out by getFinger. It is created on the first call and never replaced,
     * so its values reflect the device state at that moment.
     */
    private static FingerInfo mInstance;
    /**
     * initFinger fills the string fields below once. Most of them hold the text "NULL" rather than
     * null when a value is empty or its lookup fails.
     */
    String brand;
    String model;
    String serialno;
    String os_release;
    String min_sdk;
    String os_bid;
    String manufacturer;
    String product;
    String cpu_abi;
    String rom_display;
    String device;
    String fingerprint;
    String imei;
    String imsi;
    String dsws;
    String phonenum;
    String phonetype;
    String simserialnumber;
    String simcountryiso;
    String simoperator;
    String simoperatorname;
    String simstate;
    String voicemailnumber;
    String networkcountryiso;
    String networkoperator;
    String networkoperatorname;
    String networktype;
    String wifiadess;
    String bluetoothadess;
    String screensize;
    String screendensity;
    String getcid;
    String getlac;
    String externalStoragePermissionState;
    String isWifi;
    float mPkgName;
    String uid;
    String android_id;
    String board;
    String bootloader;
    String country;
    String lang;
    /**
     * zg, zl and zt are set only through their setters, so they stay null after initFinger. A null
     * field is left out of the JSON that toJson builds.
     */
    String zg;
    String zl;
    String zt;
    String selfpn;
    String selfvc;
    String idfa;
    String allow3rdInstall;
    /**
     * Advertising id from the last complete run. Because it is static, the JSON conversion skips
     * it, and each new instance copies it into idfa.
     */
    public static String tmpIdfa;
    /**
     * The four storage figures come from StorageUtil. Each one falls back to 0 if its query
     * throws.
     */
    long innerSDcardTotalSize = 0;
    long innerSDcardAvailableSize = 0;
    long extSDcardTotalSize = 0;
    long extSDcardAvailableSize = 0;
    /**
     * Set by isVpnConnected at the end of initFinger. It stays false if that check fails.
     */
    boolean isVPN = false;
    /**
     * Filled from the FG_AV files at the end of initFinger. The possible values are the file text,
     * "InV", "notInV" or "unknow".
     */
    String inV;
    /**
     * Language and country joined by a dash, for example "en-US". Unlike most fields, it stays
     * null if building it throws.
     */
    String locale;
    /**
     * complete calls this exactly once per call and passes the instance it was called on. The call
     * runs on whatever thread executes the background task.
     */
    public static interface CompleteListener {
        public void onFinish(FingerInfo finger);
    }
    /**
     * Used by FromJsonString. It collects nothing, so the fields keep their Java defaults until
     * they are set from JSON.
     */
    FingerInfo() { }
    /**
     * complete sets this to true after its first advertising-id attempt, whether the attempt
     * succeeded or not. Because it is a plain instance field, it is also written to JSON.
     */
    boolean completed = false;
    /**
     * Only getFinger calls this, so the collection runs once per process unless FromJsonString
     * makes an instance.
     */
    private FingerInfo(Context context) {
        initFinger(context);
    }

    /**
     * Each value sits in its own try block, so one failed lookup leaves the others untouched.
     * Order matters in two places: selfvc needs selfpn to be set first, and idfa reads whatever
     * tmpIdfa holds right now.
     */
    @SuppressLint("MissingPermission")
    private void initFinger(Context context) {
        try {
            brand = android.os.Build.BRAND;
            if (TextUtils.isEmpty(brand)) {
                brand = "NULL";
            }
        } catch (Exception e) {
            brand = "NULL";
        }

        try {
            model = android.os.Build.MODEL;
            if (TextUtils.isEmpty(model)) {
                model = "NULL";
            }
        } catch (Exception e) {
            model = "NULL";
        }

        try {
            // Reads the ro.serialno system property through the hidden
            // SystemProperties.get(String). The method is static, so the receiver passed to invoke
            // is ignored. Any reflection failure ends in "NULL".
            @SuppressLint("PrivateApi")
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c
                    .getMethod("get", String.class);
            serialno = (String) (get.invoke(c, "ro.serialno"));
            if (TextUtils.isEmpty(serialno)) {
                serialno = "NULL";
            }
        } catch (Exception e) {
            serialno = "NULL";
        }

        try {
            locale=Locale.getDefault().getLanguage()+"-"+ Locale.getDefault().getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A failed or empty lookup is stored as "NULL". That is why getAndroid_id never has to
            // query again on an instance built here.
            android_id = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (TextUtils.isEmpty(android_id)) {
                android_id = "NULL";
            }
        } catch (Exception e) {
            android_id = "NULL";
        }

        try {
            os_release = android.os.Build.VERSION.RELEASE;
            if (TextUtils.isEmpty(os_release)) {
                os_release = "NULL";
            }
        } catch (Exception e) {
            os_release = "NULL";
        }

        try {
            // Holds the API level as text, for example "30" on API 30.
            min_sdk = android.os.Build.VERSION.SDK;
            if (TextUtils.isEmpty(min_sdk)) {
                min_sdk = "NULL";
            }
        } catch (Exception e) {
            min_sdk = "NULL";
        }

        try {
            os_bid = android.os.Build.ID;
            if (TextUtils.isEmpty(os_bid)) {
                os_bid = "NULL";
            }
        } catch (Exception e) {
            os_bid = "NULL";
        }

        try {
            manufacturer = android.os.Build.MANUFACTURER;
            if (TextUtils.isEmpty(manufacturer)) {
                manufacturer = "NULL";
            }
        } catch (Exception e) {
            manufacturer = "NULL";
        }

        try {
            product = android.os.Build.PRODUCT;
            if (TextUtils.isEmpty(product)) {
                product = "NULL";
            }
        } catch (Exception e) {
            product = "NULL";
        }

        try {
            cpu_abi = android.os.Build.CPU_ABI;
            if (TextUtils.isEmpty(cpu_abi)) {
                cpu_abi = "NULL";
            }
        } catch (Exception e) {
            cpu_abi = "NULL";
        }

        try {
            rom_display = android.os.Build.DISPLAY;
            if (TextUtils.isEmpty(rom_display)) {
                rom_display = "NULL";
            }
        } catch (Exception e) {
            rom_display = "NULL";
        }

        try {
            device = android.os.Build.DEVICE;
            if (TextUtils.isEmpty(device)) {
                device = "NULL";
            }
        } catch (Exception e) {
            device = "NULL";
        }

        try {
            fingerprint = android.os.Build.FINGERPRINT;
            if (TextUtils.isEmpty(fingerprint)) {
                fingerprint = "NULL";
            }
        } catch (Exception e) {
            fingerprint = "NULL";
        }

        // Preset so the field has a value before the guarded lookup runs.
        imei = "NULL";
        // No telephony service is looked up, so every telephony value below falls back to "NULL".
        TelephonyManager tm = null;
        try {
            imei = tm.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                imei = "NULL";
            }
        } catch (Exception e) {
            imei = "NULL";
        }

        try {
            imsi = tm.getSubscriberId();
            if (TextUtils.isEmpty(imsi)) {
                imsi = "NULL";
            }
        } catch (Exception e) {
            imsi = "NULL";
        }

        try {
            dsws = tm.getDeviceSoftwareVersion();
            if (TextUtils.isEmpty(dsws)) {
                dsws = "NULL";
            }
        } catch (Exception e) {
            dsws = "NULL";
        }
        try {
            phonenum = tm.getLine1Number();
            if (TextUtils.isEmpty(phonenum)) {
                phonenum = "NULL";
            }

        } catch (Exception e) {
            phonenum = "NULL";
        }

        try {
            // Integer.toString never returns an empty string. For phonetype, simstate and
            // networktype, only the catch block can produce "NULL".
            phonetype = Integer.toString(tm.getPhoneType());
            if (TextUtils.isEmpty(phonetype)) {
                phonetype = "NULL";
            }
        } catch (Exception e) {
            phonetype = "NULL";
        }
        try {
            simserialnumber = tm.getSimSerialNumber();
            if (TextUtils.isEmpty(simserialnumber)) {
                simserialnumber = "NULL";
            }
        } catch (Exception e) {
            simserialnumber = "NULL";
        }

        try {
            simcountryiso = tm.getSimCountryIso();
            if (TextUtils.isEmpty(simcountryiso)) {
                simcountryiso = "NULL";
            }
        } catch (Exception e) {
            simcountryiso = "NULL";
        }

        try {
            simoperator = tm.getSimOperator();
            if (TextUtils.isEmpty(simoperator)) {
                simoperator = "NULL";
            }
        } catch (Exception e) {
            simoperator = "NULL";
        }

        try {
            simoperatorname = tm.getSimOperatorName();
            if (TextUtils.isEmpty(simoperatorname)) {
                simoperatorname = "NULL";
            }
        } catch (Exception e) {
            simoperatorname = "NULL";
        }

        try {
            simstate = Integer.toString(tm.getSimState());
            if (TextUtils.isEmpty(simstate)) {
                simstate = "NULL";
            }
        } catch (Exception e) {
            simstate = "NULL";
        }

        try {
            voicemailnumber = tm.getVoiceMailNumber();
            if (TextUtils.isEmpty(voicemailnumber)) {
                voicemailnumber = "NULL";
            }
        } catch (Exception e) {
            voicemailnumber = "NULL";
        }

        try {
            networkcountryiso = tm.getNetworkCountryIso();
            if (TextUtils.isEmpty(networkcountryiso)) {
                networkcountryiso = "NULL";
            }
        } catch (Exception e) {
            networkcountryiso = "NULL";
        }

        try {
            networkoperator = tm.getNetworkOperator();
            if (TextUtils.isEmpty(networkoperator)) {
                networkoperator = "NULL";
            }
        } catch (Exception e) {
            networkoperator = "NULL";
        }

        try {
            networkoperatorname = tm.getNetworkOperatorName();
            if (TextUtils.isEmpty(networkoperatorname)) {
                networkoperatorname = "NULL";
            }
        } catch (Exception e) {
            networkoperatorname = "NULL";
        }

        try {
            networktype = Integer.toString(tm.getNetworkType());
            if (TextUtils.isEmpty(networktype)) {
                networktype = "NULL";
            }
        } catch (Exception e) {
            networktype = "NULL";
        }

        // Holds the API level, a dash, then the permission result. For example, API 30 without the
        // permission gives "30-false". Below API 23 the value is always "<level>-true", because no
        // runtime check exists there.
        externalStoragePermissionState = Build.VERSION.SDK_INT + "-";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            externalStoragePermissionState += (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        } else {
            externalStoragePermissionState += "true";
        }


        try {
            wifiadess = "NULL";

        } catch (Exception e) {
            wifiadess = "NULL";
        }

        try {
            // Stores "1" or "0". A failure counts as not on Wi-Fi.
            isWifi = NetworkUtil.isWifiConnected(context) ? "1" : "0";
        } catch (Exception e) {
            isWifi = "0";
        }

        try {
            bluetoothadess = "NULL";

        } catch (Exception e) {
            bluetoothadess = "NULL";
        }

        // dm stays null if the display lookup throws. The two blocks after it then throw
        // NullPointerException and store "NULL".
        DisplayMetrics dm = null;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display d = windowManager.getDefaultDisplay();
            d.getMetrics(metrics);
            dm = metrics;
        } catch (Exception e) {
        }

        try {
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            // Width and height in pixels joined by "*", for example "1080*2340".
            screensize = Integer.toString(screenWidth) + "*"
                    + Integer.toString(screenHeight);
            if (TextUtils.isEmpty(screensize)) {
                screensize = "NULL";
            }
        } catch (Exception e) {
            screensize = "NULL";
        }

        try {
            // The display density as a float string, for example "2.75".
            screendensity = Float.toString(dm.density);
            if (TextUtils.isEmpty(screendensity)) {
                screendensity = "NULL";
            }
        } catch (Exception e) {
            screendensity = "NULL";
        }

        getcid = "NULL";

        getlac = "NULL";

        try {
            // There is no empty check here. Whatever Puid returns is kept as is, and only an
            // exception gives "NULL".
            uid = Puid.getPuid(context);

        } catch (Exception e) {
            uid = "NULL";
        }

        try {
            board = android.os.Build.BOARD;
            if (TextUtils.isEmpty(board)) {
                board = "NULL";
            }
        } catch (Exception e) {
            board = "NULL";
        }

        try {
            bootloader = android.os.Build.BOOTLOADER;
            if (TextUtils.isEmpty(bootloader)) {
                bootloader = "NULL";
            }
        } catch (Exception e) {
            bootloader = "NULL";
        }

        try {
            // This local variable hides the locale field. country and lang are read separately,
            // and each falls back to "NULL" when empty.
            Locale locale = Locale.getDefault();
            country = locale.getCountry();
            lang = locale.getLanguage();
            if (TextUtils.isEmpty(country)) {
                country = "NULL";
            }
            if (TextUtils.isEmpty(lang)) {
                lang = "NULL";
            }
        } catch (Exception e) {
            country = "NULL";
            lang = "NULL";
        }


        try {
            selfpn = context.getPackageName();
        } catch (Exception e) {
            selfpn = "NULL";
        }
        try {
            // Looks up the version code for selfpn. If selfpn fell back to "NULL" or the lookup
            // throws, selfvc becomes "NULL".
            selfvc = String.valueOf(PackageUtil.getPackageInfo(context, selfpn).versionCode);
        } catch (Exception e) {
            selfvc = "NULL";
        }


        // On the first construction, before complete has run, tmpIdfa is usually null, so idfa
        // starts as "NULL" until setIdfa or complete fills it.
        if (tmpIdfa != null) {
            idfa = tmpIdfa;
        } else {
            idfa = "NULL";
        }


        try {
            // Reads INSTALL_NON_MARKET_APPS with a default of 0 and stores "0" or "1". A failure
            // counts as "0".
            allow3rdInstall = String.valueOf(Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0));
        } catch (Exception ignored) {
            allow3rdInstall = "0";
        }

        // Records whether either FG_AV file exists, even when its contents are empty or
        // unreadable.
        boolean hasFgFile = false;
        try {
            // inV is always empty on a freshly built instance, so this branch runs during
            // construction.
            if (TextUtils.isEmpty(inV)) {
                File f = new File("/data/data/" + context.getPackageName(), "FG_AV");
                if (f.exists()) {
                    try {
                        String s = FileUtils.readFileAsString(f.getAbsolutePath());
                        if (!TextUtils.isEmpty(s)) {
                            inV = s;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hasFgFile = true;
                }
                // The cache-dir file is read second. If both files hold text, the cache-dir text
                // wins.
                File f2 = new File(context.getCacheDir(),"FG_AV");
                if (f2.exists()) {
                    try {
                        String s = FileUtils.readFileAsString(f2.getAbsolutePath());
                        if (!TextUtils.isEmpty(s)) {
                            inV = s;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hasFgFile = true;
                }
                // A file that exists but gives no text leads to "InV". No file at all leads to
                // "notInV".
                if (TextUtils.isEmpty(inV)) {
                    if (hasFgFile) {
                        inV = "InV";
                    } else {
                        inV = "notInV";
                    }
                }
            }
        } catch (Exception ignored) {
            // Only an exception outside the inner per-file catches, such as building a path from a
            // null context, gives "unknow".
            inV = "unknow";
        }



        try {
            innerSDcardTotalSize = StorageUtil.getInnerSDcardTotalSize(context);
        } catch (Exception ignored) {
            innerSDcardTotalSize = 0;
        }
        try {
            innerSDcardAvailableSize = StorageUtil.getInnerSDcardAvailableSize(context);
        } catch (Exception ignored) {
            innerSDcardAvailableSize = 0;
        }
        try {
            extSDcardTotalSize = StorageUtil.getExtSDcardTotalSize(context);
        } catch (Exception ignored) {
            extSDcardTotalSize = 0;
        }
        try {
            extSDcardAvailableSize = StorageUtil.getExtSDcardAvailableSize(context);
        } catch (Exception ignored) {
            extSDcardAvailableSize = 0;
        }

        try {
            // Checks the interface names once, at construction time. Later VPN changes are not
            // reflected unless isVpnConnected is called again.
            isVPN = isVpnConnected();
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns "e" when getFinger throws. One case is a null context on API 23+, where the
     * unguarded permission check runs.
     */
    public static String inVa(Context context) {
        try {
            return getFinger(context).inV;
        } catch (Exception ignored) {
            return "e";
        }
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Lazy creation. The context passed on the first call is the only one ever used, and later
     * contexts are ignored.
     */
    public static FingerInfo getFinger(Context context) {
        if (mInstance == null) {
            mInstance = new FingerInfo(context);
        }

        return mInstance;
    }

    /**
     * Serializes the fields of the finger argument, not this. Apart from that it matches toJson.
     */
    public String toJsonStrong(FingerInfo finger) {

        JSONObject json = new JSONObject();

        Field[] fields = FingerInfo.class.getDeclaredFields();

        for (Field field : fields) {

            // Skipping static and final fields keeps mInstance and tmpIdfa out of the JSON, so the
            // output holds only per-instance data.
            if (Modifier.isStatic(field.getModifiers())
                    || Modifier.isFinal(field.getModifiers())) {
                continue;
            }

            field.setAccessible(true);
            String fieldName = field.getName();

            try {
                // JSONObject.put removes the key when the value is null, so null fields leave no
                // key. Primitive fields such as the storage sizes and isVPN are boxed.
                json.put(fieldName, field.get(finger));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return json.toString();
    }

    public String toJson() {

        JSONObject json = new JSONObject();

        Field[] fields = FingerInfo.class.getDeclaredFields();

        for (Field field : fields) {

            if (Modifier.isStatic(field.getModifiers())
                    || Modifier.isFinal(field.getModifiers())) {
                continue;
            }

            field.setAccessible(true);
            String fieldName = field.getName();

            try {
                json.put(fieldName, field.get(this));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return json.toString();
    }

    /**
     * Builds an empty instance and copies in each key whose name matches a field. Missing keys
     * leave defaults. Malformed JSON is caught and returns an instance with no fields set.
     */
    public static FingerInfo FromJsonString(String json) {

        FingerInfo finger = new FingerInfo();

        try {
            JSONObject jsonObject = new JSONObject(json);
            Field[] fields = FingerInfo.class.getDeclaredFields();

            for (Field field : fields) {

                if (Modifier.isStatic(field.getModifiers())
                        || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }

                field.setAccessible(true);
                String fieldName = field.getName();

                if (!jsonObject.has(fieldName)) {
                    continue;
                }

                Object object = jsonObject.get(fieldName);

                try {
                    // Field.set unboxes and widens primitives, so an Integer from JSON fits a long
                    // field. A value that cannot convert throws IllegalArgumentException, which is
                    // not caught here.
                    field.set(finger, object);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return finger;
    }

    /**
     * Turns any exception escaping FromJsonString, such as the IllegalArgumentException from a
     * type mismatch, into a null return.
     */
    public static FingerInfo fromJson(String json) {
        try {
            return FromJsonString(json);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    public String getImei(Context context) {
        return imei;
    }


    /**
     * Queries again only when android_id is empty, which happens on an instance from
     * FromJsonString whose JSON lacked the key. The result is cached in the field.
     */
    public String getAndroid_id(Context context){
        if (TextUtils.isEmpty(android_id)) {
            try {
                android_id = Settings.Secure.getString(
                        context.getContentResolver(), Settings.Secure.ANDROID_ID);

                if (TextUtils.isEmpty(android_id)) {
                    android_id = "NULL";
                }
            } catch (Exception e) {
                android_id = "NULL";
            }
        }
        return android_id;
    }


    public String getMobileSummary() {
        // The brand, model, simoperatorname and uid joined by underscores. With the telephony
        // values at "NULL", brand B and model M give "B_M_NULL_" followed by the uid.
        return String.format("%s_%s_%s_%s",brand,model,simoperatorname,uid);
    }

    public String getUid(Context context) {
        return uid;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getSerialno() {
        return serialno;
    }

    public String getOs_release() {
        return os_release;
    }

    public String getMin_sdk() {
        return min_sdk;
    }

    public String getOs_bid() {
        return os_bid;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getProduct() {
        return product;
    }

    public String getCpu_abi() {
        return cpu_abi;
    }

    public String getRom_display() {
        return rom_display;
    }

    public String getDevice() {
        return device;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getImsi() {
        return imsi;
    }

    public String getDsws() {
        return dsws;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public String getPhonetype() {
        return phonetype;
    }

    public String getSimserialnumber() {
        return simserialnumber;
    }

    public String getSimcountryiso() {
        return simcountryiso;
    }

    public String getSimoperator() {
        return simoperator;
    }

    public String getSimoperatorname() {
        return simoperatorname;
    }

    public String getSimstate() {
        return simstate;
    }

    public String getVoicemailnumber() {
        return voicemailnumber;
    }

    public String getNetworkcountryiso() {
        return networkcountryiso;
    }

    public String getNetworkoperator() {
        return networkoperator;
    }

    public String getNetworkoperatorname() {
        return networkoperatorname;
    }

    public String getNetworktype() {
        return networktype;
    }

    public String getWifiadess() {
        return wifiadess;
    }

    public String getBluetoothadess() {
        return bluetoothadess;
    }

    public String getScreensize() {
        return screensize;
    }

    public String getScreendensity() {
        return screendensity;
    }

    public String getGetcid() {
        return getcid;
    }

    public String getGetlac() {
        return getlac;
    }

    public String getExternalStoragePermissionState() {
        return externalStoragePermissionState;
    }

    public String getWifi() {
        return isWifi;
    }

    public float getmPkgName() {
        return mPkgName;
    }

    public String getBoard() {
        return board;
    }

    public String getBootloader() {
        return bootloader;
    }

    public String getCountry() {
        return country;
    }

    public String getLang() {
        return lang;
    }

    public String getZg() {
        return zg;
    }

    public void setZg(String zg) {
        this.zg = zg;
    }

    public String getZl() {
        return zl;
    }

    public void setZl(String zl) {
        this.zl = zl;
    }

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }

    public String getSelfpn() {
        return selfpn;
    }

    public String getSelfvc() {
        return selfvc;
    }

    public String getIdfa() {
        return idfa;
    }

    /**
     * Queries the gservices provider, passing "android_id" as the selection argument. It returns
     * null when there is no cursor, no row or fewer than two columns.
     */
    private String getGsfId(Context context) {
        Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
        ContentResolver cr = context.getContentResolver();
        String[] params = { "android_id" };
        Cursor cursor = cr.query(URI, null, null, params, null);

        if (cursor == null || !cursor.moveToFirst() || cursor.getColumnCount() < 2) {
            return null;
        } else {
            try {
                // Parses column 1 as a decimal long and returns it in hex, so "1234567890" becomes
                // "499602d2". Text that does not parse gives null.
                return Long.toHexString(Long.parseLong(cursor.getString(1)));
            } catch (NumberFormatException e) {
                return null;
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Looks up the row named logging_id2 in the partner settings provider. It returns the first
     * "value" column, or an empty string if no row comes back.
     */
    private String getLoggingId(Context context) {
        Uri uri = Uri.parse("content://com.google.settings/partner");
        String mValToQuery = "logging_id2";
        String loggingIdStr = "";
        Cursor mCur = context.getContentResolver().query(uri, new String[]{"value"}, "name=?", new String[]{mValToQuery}, null);
        if (mCur != null && mCur.moveToNext()) {
            loggingIdStr = mCur.getString(0);
        }

        return loggingIdStr;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }
    
    /**
     * Checks only whether the com.google.android.gms package is installed. No network request is
     * made, so true means present, not reachable.
     */
    @SuppressLint("WrongConstant") 
    public boolean isGoogleServiceReachAble(Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            // 检测到 Google Play Service
            pm.getPackageInfo("com.google.android.gms", PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            // 没检测到 Google Play Service
            LogUtil.d("isGoogleServiceReachAble-false");
            return false;
        }
        LogUtil.d("isGoogleServiceReachAble-true");
        return true;
}

    /**
     * Reports true when an interface named tun0 or ppp0 is up and has at least one address. Any
     * Throwable, including one from enumerating interfaces, gives false.
     */
    public boolean isVpnConnected() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if(niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    // Interfaces that are down or have no addresses are skipped, so an idle tun0
                    // does not count.
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    if ("tun0".equals(intf.getName())|| "ppp0".equals(intf.getName())) {
                        return true; // The VPN is up
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * Hands the work to ThreadUtil.runInBackground and returns at once. The listener is called on
     * every path, including a null context, so callers can always wait on it.
     */
    public void complete(final Context context, final CompleteListener completeListener) {

        ThreadUtil.runInBackground(new Runnable() {
                                       @Override
                                       public void run() {
            if (context != null) {
                if (!completed) {
                    // Stores the id in the static tmpIdfa as well as this instance. That way,
                    // instances created later also start with it. A failure leaves idfa as it was.
                    try {
                        tmpIdfa = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                        setIdfa(tmpIdfa);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // This is set even when the fetch threw, so later calls skip straight to the
                    // listener and never retry.
                    completed = true;
                    if (completeListener != null) {
                        completeListener.onFinish(FingerInfo.this);
                    }
                } else {
                    if (completeListener != null) {
                        completeListener.onFinish(FingerInfo.this);
                    }
                }
            } else {
                if (completeListener != null) {
                    completeListener.onFinish(FingerInfo.this);
                }
            }
                                       }});
    }

}
