/*
 * Shows a full-screen overlay window that holds a web page with confirm and cancel buttons, and
 * optionally a download progress strip along its bottom. show keeps one live helper in a static
 * field and dismisses the previous one first. The view tree is built through the main thread, so
 * the WebView, button and root fields stay null until that build has run. Progress calls only take
 * effect after ensureProgressView. The last progress value, message and visibility are kept in
 * fields so a detached window can be re-added or rebuilt when restoreIfHidden runs.
 */
package com.branelin.sdk.apkupdate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.util.LogUtil;
import com.base.util.ResourceUtil;
import com.base.util.ThreadUtil;

public class ApkUpdateUIHelper {

    /**
     * The helper currently on screen: show sets it, dismiss clears it, and restoreIfHidden reads
     * it.
     */
    private static ApkUpdateUIHelper instance;
    private String apkSuffix = ".apk";
    WebView       webView;
    Button        confirmButton, cancelButton;
    WindowManager               windowManager;
    WindowManager.LayoutParams  windowParams;  //WindowManager参数

    RelativeLayout.LayoutParams floatParams;
    RelativeLayout              floatLayout;
    ProgressBar                 progressBar;
    TextView                    progressText;
    View                        rootView;  //A view containing webiew, buttons and progressBar
    //Click listeners for confirm/cancel buttons
    View.OnClickListener        confirmListener, cancelListener;
    /**
     * Picks the one-button or two-button row in addButtons; it can be changed before the buttons
     * exist and is applied when they are built.
     */
    boolean                     showCancel;
    String url = null;
    /**
     * Last progress state, kept so reattachView can restore the strip after a rebuild;
     * floatShowing follows showProgress and hideProgress.
     */
    boolean floatShowing = false;
    int     progress = 0;
    String  progressMessage = "";
    private ApkUpdateUIHelper() {
    }

    public static ApkUpdateUIHelper show(Context context, boolean showCancel,
                                                String url, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        // The old helper is dismissed before the static field is replaced, because dismiss itself
        // sets instance to null and would otherwise clear the new one.
        ApkUpdateUIHelper instance = new ApkUpdateUIHelper();
        //如果 instance已经存在，先dismiss
        if (ApkUpdateUIHelper.instance != null) {
            ApkUpdateUIHelper.instance.dismiss();
        }
        ApkUpdateUIHelper.instance = instance;
        instance.init(context, showCancel, url, confirmListener, cancelListener);
        return instance;
    }

    void init(Context context, boolean showCancel,
                           String url, View.OnClickListener confirmListener, View.OnClickListener cancelListener){
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.showCancel = showCancel;
        this.url = url;

        loadContent(context);
    }

    void loadContent(final Context context) {
        // View creation and WindowManager calls go through ThreadUtil.runOnMainThread, so show can
        // be called from any thread; the view fields stay null until this Runnable runs.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                buildFloatView(context);

                // A failure in loadUrl is swallowed so the buttons still get their listeners and
                // the box stays usable.
                try {
                    webView.loadUrl(url);
                } catch (Throwable t) {
                }
            // The confirm listener is attached as given and does not dismiss the window; closing
            // it is left to the caller.
            confirmButton.setOnClickListener(confirmListener);
            // With no cancel listener the cancel button gets no click handler, so tapping it
            // neither calls back nor dismisses.
            if(cancelListener != null){
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Have to invoke callback first, then dismiss. Or else some referenced
                        // components will become null.
                        cancelListener.onClick(v);
                        dismiss();
                    }
                });
            }
            }
        });
    }

    /**
     * Removes the root from the window only while it still has a parent, then destroys the WebView
     * and clears the static instance; rootView and webView must already have been built by
     * buildFloatView.
     */
    void dismiss(){
        if (rootView.getParent() != null) {
            try {
                windowManager.removeView(rootView);
            }
            catch (Exception ex) {
                // In case the removal failed since the window is already detached, etc.
                // continue dismiss.
            }
        }
        webView.destroy();
        instance = null;
    }

    /**
     * The flag is stored first, so when the buttons are not built yet the later build uses it;
     * otherwise both buttons are pulled out of their row and re-added in the new arrangement.
     */
    public void setShowCancel(boolean _showCancel){
        showCancel = _showCancel;
        if(confirmButton == null || confirmButton.getParent() == null){
            return;
        }
        LinearLayout btnRow = (LinearLayout) confirmButton.getParent();
        // The cancel button is in the row only in two-button mode, so it is removed only when it
        // shares the confirm button's parent.
        if (cancelButton != null && cancelButton.getParent() == confirmButton.getParent()) {
            btnRow.removeView(cancelButton);
        }
        btnRow.removeView(confirmButton);

        addButtons(btnRow);
    }
    //根据showCancel向buttonRow添加子View
    private void addButtons(LinearLayout buttonRow){
        // One button: confirm alone at full width, with 50 px side margins in raw pixels, not dp.
        if(!showCancel){
            LinearLayout.LayoutParams layoutParams2nd = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2nd.setMargins(50,0,50,0);
            buttonRow.addView(confirmButton, layoutParams2nd);
        }else{
            // Two buttons: width 0 with weight 1 each splits the spare width evenly; a 600 px row
            // minus four 30 px margins leaves 480 px, which is 240 px per button. Cancel is added
            // first, so it sits on the left.
            LinearLayout.LayoutParams layoutParams1st = new LinearLayout.LayoutParams
                    (0, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams layoutParams2nd = new LinearLayout.LayoutParams
                    (0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1st.weight = 1;
            layoutParams2nd.weight = 1;

            layoutParams2nd.setMargins(30,0,30,0);
            buttonRow.addView(cancelButton, layoutParams2nd);

            layoutParams1st.setMargins(30,0,30,0);
            buttonRow.addView(confirmButton, layoutParams1st);
        }
    }

    /**
     *构建更新box的所有View
     *
     */
    private void buildFloatView(final Context context) {
        LogUtil.d("WitchsUnzip.getFloatView 1");
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();

        // An Activity context gets a plain application window; any other context needs an overlay
        // type, TYPE_APPLICATION_OVERLAY from Android O on and TYPE_PHONE before it, and both need
        // the draw-over-other-apps permission.
        if (context instanceof Activity) {
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }


        windowParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE sends key input, Back included, to the window below;
        // FLAG_NOT_TOUCH_MODAL passes touches outside this window's area to the windows behind it.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // The window fills the screen; the visible box is centred inside the background-less root
        // by the CENTER_IN_PARENT rule below.
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;

        LogUtil.d("WitchsUnzip.getFloatView 2");
        // Fixed dp sizes converted for this display: at density 2.0 the WebView becomes 608 x 364
        // px and the margin 20 px.
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                304f, context.getResources().getDisplayMetrics());
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 182f,
                context.getResources().getDisplayMetrics());
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10f, context.getResources().getDisplayMetrics());

        RelativeLayout                         rl_root      = new RelativeLayout(context);
        this.rootView = rl_root;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams rl_webview_layout_params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rl_webview_layout_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Drawables, strings and layouts are looked up by name at runtime through
            // ResourceUtil, so these names must match resources packaged with the app.
            linearLayout.setBackgroundResource(ResourceUtil.getIdByReflection(context, "drawable", "branelin_background_shape_white"));
            linearLayout.setPadding(20, 20, 20, 20);
            rl_root.addView(linearLayout, rl_webview_layout_params);


        LinearLayout ll_webview = new LinearLayout(context);
        LinearLayout.LayoutParams ll_webview_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_webview_params.setMargins(margin, margin, margin, margin);
        linearLayout.addView(ll_webview, ll_webview_params);
        ll_webview.setPadding(10, 10, 10, 10);
        webView = new WebView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (int)width, (int)height);
        ll_webview.setBackgroundResource(ResourceUtil.getIdByReflection(context,"drawable","branelin_web_notice"));
        ll_webview.addView(webView, layoutParams);
        // Installing a WebViewClient keeps link navigation inside this WebView; the override
        // returns the default result, which does not intercept the URL.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        LinearLayout buttonRow  = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(buttonRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Both buttons are always created; addButtons decides whether cancel is placed in the
            // row.
            cancelButton = new Button(context);
            cancelButton.setText(ResourceUtil.getResourceString(context,"branelin_apkupdate_cancel"));
            cancelButton.setTextColor(Color.parseColor("#ffa800"));
            cancelButton.setTextSize(20f);
            cancelButton.setBackgroundResource(ResourceUtil.getIdByReflection(context, "drawable", "branelin_btn_quit_cancel"));
            confirmButton = new Button(context);
            confirmButton.setText(ResourceUtil.getResourceString(context, "branelin_apkupdate_confirm"));
            confirmButton.setTextColor(Color.WHITE);
            confirmButton.setTextSize(20f);
            confirmButton.setBackgroundResource(ResourceUtil.getIdByReflection(context, "drawable", "branelin_btn_notice_confirm"));

        //在linearLayout中添加cancel和confirm按钮
        addButtons(buttonRow);

        // The window is added only after the whole tree is assembled; dismiss and reattachView
        // later remove and re-add this same rootView with these params.
        this.windowManager.addView(this.rootView, this.windowParams);
    }

    /**
     * 只在第一次调用时构建下载进度View
     */
    public void ensureProgressView(Context context) {
        // floatParams is set first in buildProgressView, so a non-null value means the progress
        // views exist and a second call does nothing.
        if(floatParams != null){
            return;
        }
        buildProgressView(context);
    }

    private void buildProgressView(Context context){
        floatParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The progress strip spans the full width and is pinned to the bottom of the full-screen
        // root, below the centred box.
        floatParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        LogUtil.d("WitchsUnzip.getFloatView 2");
            floatLayout = (RelativeLayout)(LayoutInflater.from(context).inflate(ResourceUtil.getIdByReflection(context, "layout", "branelin_apkupdate_float_landscape"), null));
            progressBar = floatLayout.findViewById(ResourceUtil.getIdByReflection(context, "id", "branelin_unzip_progress_landscape"));//横版
            progressText = floatLayout.findViewById(ResourceUtil.getIdByReflection(context, "id", "branelin_unzip_below_landscape"));
        // The layout's initial text becomes the saved message, so a rebuild before any update
        // restores the same text.
        progressMessage = (String) progressText.getText();
        floatLayout.setBackgroundColor(Color.TRANSPARENT);
        progressBar.setPadding(0, 10, 0, 0);
        progressBar.setBackgroundColor(Color.BLACK);
        // Alpha 150 of 255 gives the bar and text a black backing about 59 percent opaque.
        progressBar.getBackground().setAlpha(150);
        progressText.setBackgroundColor(Color.BLACK);
        progressText.getBackground().setAlpha(150);
        LogUtil.d("WitchsUnzip.getFloatView 3");
        // A layout inflated with a null root has no parent, so this normally attaches the strip
        // through showProgress and marks it showing.
        if(floatLayout.getParent() == null){
            showProgress();
        }else{
            hideProgress();
        }
            LogUtil.d("WitchsUnzip.getFloatView 4");
    }


    public void updateProgress(int progress, String msg)
    {
        // Does nothing until the progress views are built; after that it updates the widgets and
        // keeps the values for reattachView.
        if(progressBar != null){
            progressBar.setProgress(progress);
            this.progress = progress;
            progressText.setText(msg);
            progressMessage = msg;
        }
    }

    /**
     * 显示下载
     */
    public void showProgress(){
        // Acts only when the strip exists and is detached, so calling it while shown returns
        // early; showing resets the bar to 0, so progress has to be set afterwards.
        if(floatLayout == null || floatLayout.getParent() != null){
            return;
        }
        if(floatLayout.getParent() != rootView){
            ((RelativeLayout)rootView).addView(floatLayout, floatParams);
        }
        progressBar.setProgress(0);
        floatShowing = true;
    }

    /**
     * 隐藏下载
     */
    public void hideProgress(){
        // Returns early when there is no strip or it is already detached; removing it records
        // floatShowing as false for later restoration.
        if(floatLayout == null || floatLayout.getParent() == null){
            return;
        }
        ((RelativeLayout)rootView).removeView(floatLayout);
        floatShowing = false;
    }

    /**
     *
     * 在detached的时候重新添加View
     */
    private void reattachView(final Context context){
        // First tries to re-add the existing root; the inner catch ignores a failed removal when
        // the view is not in the window.
        try {
            try {
                // addView throws if the view is already in the window, so remove it first.
                windowManager.removeView(rootView);
            } catch (Throwable ignored) {
            }
            windowManager.addView(rootView, windowParams);
        }catch (NullPointerException t){
            // A NullPointerException, for example when the window manager or root was never built,
            // is only logged and nothing is rebuilt.
            t.printStackTrace();
        }catch (Exception e){      //重新添加失败时，重新构建View
            // Any other failure rebuilds the whole window from the stored url and listeners, then
            // recreates the progress strip when it was showing.
            e.printStackTrace();
            try{
                loadContent(context);
                if(floatShowing){
                    buildProgressView(context);
                    // The order matters: buildProgressView already shows the strip and resets the
                    // bar to 0, so the saved progress is written after it, and the following
                    // showProgress returns early because the strip is attached.
                    updateProgress(progress, progressMessage);
                    showProgress();
                }else{
                    hideProgress();
                }
            }catch (Throwable ingored){
                // dont make trouble anyway
            }
        }

    }

    public static void restoreIfHidden(Context context){
        // isShown is false when the root is detached or hidden, which triggers a re-add; a null
        // context skips it, because a rebuild would need one.
        if(instance != null && !instance.rootView.isShown() && context != null){
            instance.reattachView(context);
        }
    }

    public static void onActivityResume(Context context){
        restoreIfHidden(context);
    }

    public Context getContext(){
        // The context the root was built with, or null until the main-thread build has run.
        if(rootView != null){
            return rootView.getContext();
        }
        return null;
    }
}
