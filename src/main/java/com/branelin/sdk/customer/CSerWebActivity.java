/*
 * Shows the customer-service page in a WebView and serves two kinds of requests from it. When page
 * script calls customer.getSDKInfo, onSdkInfoRequest checks that the current page has the same
 * origin as the launch URL, gathers game ids, puid, account, the last saved player info and a
 * language code into JSON, and passes it to the page's sendSDKInfo function. When the page opens a
 * file input, onShowFileChooser keeps the callback, asks for camera and storage permissions and
 * offers camera or gallery; onActivityResult then hands a single Uri or null back.
 * filePathCallback and cameraUri carry state across these steps, and the callback is cleared once
 * answered.
 */
package com.branelin.sdk.customer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.base.id.Puid;
import com.base.permission.PermissionFactory;
import com.base.permission.inteface.IPermRequestCallBack;
import com.base.util.LogUtil;
import com.base.util.ResourceUtil;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.lansania.common.util.Json;
import com.branelin.sdk.R;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服页WebView
 */
public class CSerWebActivity extends Activity implements  CSerInternalCallback{

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GALLERY = 2;

    /**
     * Pending answer to the page's file input: set when a chooser opens and cleared once answered,
     * so a result arriving without one is only logged.
     */
    private ValueCallback<Uri[]> filePathCallback;

    private WebView webView;
    /**
     * Set before the camera starts, because the camera writes to this Uri and its result Intent is
     * not read; deliverFileResult reads it back.
     */
    private Uri cameraUri;
    /**
     * Lowercased "host:port" of the launch URL, or null when that URL is not https or has no host.
     */
    private String serviceOrigin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branelin_activity_cser_webview);
        initView();
        // initView must run first, since loadUrlFromIntent uses the webView it finds.
        loadUrlFromIntent();
    }

    private void initView() {
        webView = findViewById(R.id.cus_ser_web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不从缓存加载
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        // Page script reaches CSerJSToAndroid as the global "customer", and only its
        // @JavascriptInterface methods are callable from there.
        webView.addJavascriptInterface(new CSerJSToAndroid(this), "customer");

        // Load errors are only logged; no error page or retry is offered.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.e("CSerWebActivity----onReceivedError---" + error.toString());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.e("CSerWebActivity----onReceivedError---" + description);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Geolocation is refused to every origin, without retaining the choice.
                callback.invoke(origin, false, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true below tells the WebView that this activity will answer the stored
                // callback later.
                CSerWebActivity.this.filePathCallback = filePathCallback;
                String[] permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
                // The callback carries no grant result, so the choice dialog opens once asking
                // ends, whatever was granted.
                PermissionFactory.create(CSerWebActivity.this, 0, permissions).askPermission(CSerWebActivity.this, new IPermRequestCallBack() {
                    @Override
                    public void onFinishPermissionAsk() {
                        LogUtil.e("CSerWebActivity---权限已获取");
                        showFileChooserDialog();
                    }
                });
                return true;
            }
        });

        ImageView closeBtn = findViewById(R.id.cus_ser_btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A missing extra gives a null URL and a null origin, so every SDK info request is then
     * refused.
     */
    private void loadUrlFromIntent() {
        Intent intent = getIntent();
        String url = intent.getStringExtra(BranelinSDKCustomerManager.CSER_URL_KEY);
        serviceOrigin = originOf(url);
        webView.loadUrl(url);
    }

    private static String originOf(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (!"https".equalsIgnoreCase(uri.getScheme()) || StringUtil.isBlank(host)) {
            return null;
        }
        // The port is compared as text, so the same host written with ":443" gives a different
        // origin than one without a port.
        return host.toLowerCase(Locale.ROOT) + ":" + uri.getPort();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    /**
     * Cancelling the dialog with back or an outside tap answers the page with null, as a declined
     * result would.
     */
    private void showFileChooserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                answerNoFile();
            }
        });
        builder.setTitle(ResourceUtil.getResourceString(this,"branelin_play_dialog_choose_file_title"));
        // Index 0 of the options array starts the camera; any other index opens the gallery.
        builder.setItems(R.array.options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {// camera
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraUri = createImageUri();
                    LogUtil.d( "CSerWebActivity---fileUri=" + cameraUri);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                } else {// sd card
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_GALLERY);
                }
            }
        });
        builder.show();
    }

    private Uri createImageUri() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(FileManager.createImageFile(CSerWebActivity.this));
        } else {
            // The authority is the package name plus ".CustomerProvider" and has to match the
            // authority the provider is declared with, or getUriForFile throws.
            return FileProvider.getUriForFile(this, getPackageName() + ".CustomerProvider", FileManager.createImageFile(CSerWebActivity.this));
        }

    }

    @Override
    public void onSdkInfoRequest() {
        LogUtil.i("CSerWebActivity----notifyGetSDKInfo");
        // The request is dropped unless the current page's origin equals the launch origin, so
        // after navigating to another host or to plain http the page gets nothing.
        if (webView == null || serviceOrigin == null || !serviceOrigin.equals(originOf(webView.getUrl()))) {
            LogUtil.e("CSerWebActivity---SDKInfo request from unexpected page");
            return;
        }
        JSONObject sdkinfo = SDKConfigManager.getGameInfoJson(this);
        try {
            sdkinfo.put("puid", Puid.getPuid(this));
            CommonAccount account = CommonAccountManager.getInstance(this).getCurrentAccount();
            if(account != null){
                sdkinfo.put("account_id" , account.getGameAccountId());
                sdkinfo.put("access_token", account.getSessionToken());
            }
            // The saved value is a JSON array of player records; only the last one is used, e.g.
            // index 2 of three.
            String playerInfoStr = PreferencesUtil.getString(this, "player_info_key");
            if(!StringUtil.isBlank(playerInfoStr)){
                JSONArray playerInfos = new JSONArray(playerInfoStr);
                if(playerInfos.length() >= 1){
                    // A key missing from the record gives null, and JSONObject.put with a null
                    // value removes the key rather than writing null.
                    Map<String, String> playerInfo = Json.jsonStringToMap(playerInfos.get(playerInfos.length() - 1).toString());
                    sdkinfo.put("character_name" , playerInfo.get("characterName"));
                    sdkinfo.put("character_id" , playerInfo.get("characterID"));
                    sdkinfo.put("character_level" , playerInfo.get("characterLevel"));
                    sdkinfo.put("server_name" , playerInfo.get("serverName"));
                    sdkinfo.put("server_id" , playerInfo.get("serverID"));
                }
            }
            sdkinfo.put("is_login", account != null ? "true" : "false");
            sdkinfo.put("language", getLanguageCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.e("CSerWebActivity---SDKInfo---" + sdkinfo.names());
        //android 4.4以上
        String method = String.format("sendSDKInfo(%s)", sdkinfo.toString());
        // evaluateJavascript exists from API 19; older versions run the call through a javascript:
        // URL and get no result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(method, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    logResult(s);
                }

                public void logResult(String result) {
                    LogUtil.d("CSerWebActivity---onReceiveValue:" + result);
                }
            });
        } else {
            webView.loadUrl("javascript:" + method);
        }
    }

    /**
     * A camera result passes a null Uri because deliverFileResult substitutes cameraUri; a gallery
     * result needs the Uri in the returned data; any non-OK result answers the page with null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        LogUtil.d(  "CSerWebActivity---requestCode=" + requestCode);
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            if (requestCode == REQUEST_CAMERA) {//camera
                deliverFileResult(true, uri);
            } else if (requestCode == REQUEST_GALLERY) {// sd卡
                if (resultData != null) {
                    uri = resultData.getData();
                }
                if(uri != null){
                    deliverFileResult(false, uri);
                }else{
                    LogUtil.e("CSerWebActivity---uri is null");
                    answerNoFile();
                }
            }
        } else {
            answerNoFile();
        }
    }

    /**
     * Answers the page's file chooser with no file, so later file inputs on the page still respond.
     */
    private void answerNoFile() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * For the camera the uri argument is ignored in favour of cameraUri; the page receives a
     * one-element array.
     */
    public void deliverFileResult(boolean isCamera, Uri uri) {
        if (isCamera) {
            uri = cameraUri;
        }

        if (filePathCallback != null) {
            Uri[] fileSelect = new Uri[1];
            fileSelect[0] = uri;
            filePathCallback.onReceiveValue(fileSelect);
            filePathCallback = null;
        } else {
            LogUtil.e("CSerWebActivity---callback is null");
        }
    }

    /**
     * E.g. zh with TW gives "zh-TW", zh with SG stays "zh", and every non-Chinese language, such
     * as fr-FR, is reported as "en".
     */
    private String getLanguageCode() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry().toLowerCase();
        if ("zh".equals(lang)) {
            if ("cn".equals(country)) {
                lang = "zh-CN";
            } else if ("tw".equals(country)) {
                lang = "zh-TW";
            } else if ("hk".equals(country)) {
                lang = "zh-HK";
            }
        } else {
            lang = "en";
        }
        return lang;
    }

}
