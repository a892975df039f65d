/*
 * Draws the payment chooser as an overlay window added through WindowManager rather than as an
 * activity. It is a singleton, and init must run first: it builds the window parameters, a dimmed
 * full-screen FrameLayout with a centred spinner, and an empty white vertical panel. show attaches
 * the container with the spinner visible. showList fills the panel with one row per method, hides
 * the spinner and docks the panel at the bottom. Tapping a row dismisses the overlay and reports
 * that method. Tapping the dimmed background dismisses it only after the list has been shown,
 * which the shown flag tracks.
 */
package com.branelin.sdk.purchase.func;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.branelin.sdk.R;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import java.util.List;

public class PaymentListDialog {
    /**
     * These stay null until init runs, and show, showList, dismiss and isShowingList all
     * dereference them.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private FrameLayout container;
    private ProgressBar progressBar;
    private LinearLayout contentLayout;
    /**
     * True only between showList and dismiss, so a background tap during the loading phase does
     * nothing.
     */
    private boolean shown;

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * guarantees one instance even under concurrent calls.
     */
    public static PaymentListDialog getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        static PaymentListDialog instance = new PaymentListDialog();
    }

    private PaymentListDialog() {
    }

    @SuppressLint("RtlHardcoded")
    public void init(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Only an Activity provides the window token an application window needs. Other contexts
        // get a system window type instead: from Android 8.0 on the overlay type, the only one
        // apps may still add.
        if (context instanceof Activity) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input with the window behind. NOT_TOUCH_MODAL lets touches
        // outside this window's bounds pass through, but since the window is MATCH_PARENT in both
        // directions it covers the whole screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        container = new FrameLayout(context);
        // A black background with alpha 0x60, which is 96 of 255 or about 38% opacity, dims the
        // screen behind.
        container.setBackgroundColor(Color.parseColor("#60000000"));
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown) {
                    dismiss();
                }
            }
        });
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        flp.gravity = Gravity.CENTER;
        // The spinner is centred over the dimmed area and stays visible until showList hides it.
        progressBar = new ProgressBar(context, null, 0, android.R.style.Widget_Holo_Light_ProgressBar);
        container.addView(progressBar, flp);
        contentLayout = new LinearLayout(context);
        contentLayout.setBackgroundColor(0xFFFFFFFF);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
    }

    public void showList(
            Context context,
            final String sdkOrderId,
            final List<BranelinSDKPaymentMethods> branelinSDKPaymentMethods,
            final PaymentListManager.PaymentListAction listener
    ) {
        // Clears rows from any earlier call so repeated calls do not stack old rows.
        contentLayout.removeAllViews();
        for (final BranelinSDKPaymentMethods method : branelinSDKPaymentMethods) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.branelin_payment_list_item, container, false);
            ImageView ivLogo = itemView.findViewById(R.id.iv_logo);
            TextView tvTitle = itemView.findViewById(R.id.tv_title);
            TextView tvDes = itemView.findViewById(R.id.tv_des);
            ImageView recommend = itemView.findViewById(R.id.iv_recommend);
            // Same type mapping as the activity, but there is no selection state here: a tap
            // chooses a method immediately.
            if (TextUtils.equals(method.getType(), "WECHAT_PAY")) {
                Drawable wechatDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.branelin_wechatpay_logo, null);
                ivLogo.setImageDrawable(wechatDrawable);
                tvTitle.setText(context.getResources().getString(R.string.branelin_wechat_pay_item_title));
                tvDes.setText(context.getResources().getString(R.string.branelin_wechat_pay_item_description));
                Drawable recommendDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.branelin_bg_recommend, null);
                recommend.setImageDrawable(recommendDrawable);

            } else if (TextUtils.equals(method.getType(), "ALI_PAY")) {
                Drawable alipayDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.branelin_alipay_logo, null);
                ivLogo.setImageDrawable(alipayDrawable);
                tvTitle.setText(context.getResources().getString(R.string.branelin_ali_pay_title));
                tvDes.setText(context.getResources().getString(R.string.branelin_ali_pay_item_description));
            } else {
                ViewGroup.LayoutParams layoutParams = ivLogo.getLayoutParams();
                layoutParams.width = PaymentListManager.dp2px(context, 90f);
                ivLogo.setLayoutParams(layoutParams);
                Drawable googlePayDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.branelin_google_pay_logo, null);
                ivLogo.setImageDrawable(googlePayDrawable);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // WeChat rows go to the top of the panel; all other types keep their list order below
            // them.
            if (TextUtils.equals(method.getType(), "WECHAT_PAY")) {
                contentLayout.addView(itemView, 0, params);
            } else {
                contentLayout.addView(itemView, params);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The overlay is removed before the listener runs, so whatever the listener
                    // opens is not covered by it.
                    PaymentListDialog.this.dismiss();
                    listener.onPaymentSelected(sdkOrderId, method);
                }
            });
        }
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        flp.gravity = Gravity.BOTTOM;
        // From here on, a tap on the dimmed background counts as a dismiss.
        shown = true;
        progressBar.setVisibility(View.INVISIBLE);
        container.addView(contentLayout, flp);
    }

    /**
     * Adds the container only if it is not already attached, so repeated calls just make the
     * spinner visible again.
     */
    public void show() {
        progressBar.setVisibility(View.VISIBLE);
        if (!ViewCompat.isAttachedToWindow(container)) {
            windowManager.addView(container, layoutParams);
        }
    }

    /**
     * True whenever the container is attached, which includes the loading phase before any list
     * has been shown.
     */
    public boolean isShowingList() {
        return ViewCompat.isAttachedToWindow(container);
    }

    /**
     * Clears shown even when nothing is attached. After removing the window it detaches the panel,
     * so the next showList can add it again. When called during loading, the panel is not a child,
     * and removeView leaves the container unchanged.
     */
    public void dismiss() {
        shown = false;
        if (isShowingList()) {
            windowManager.removeView(container);
            container.removeView(contentLayout);
        }
    }

}
