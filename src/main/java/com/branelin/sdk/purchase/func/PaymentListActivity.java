/*
 * Shows the payment method chooser as a full activity, in one of two variants chosen by a boolean
 * Intent extra. startLoading opens a loading layout, while startWithOrder opens the list and
 * passes the order id, item name, formatted price and method list through the Intent. The listener
 * cannot travel in an Intent, so it is kept in a static field. A static weak reference to the
 * newest instance lets finishIfShowing close the screen from outside. Tapping a row only records
 * selectedMethod; the confirm button is what hands the order id and method to the listener and
 * closes the screen.
 */
package com.branelin.sdk.purchase.func;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseMaskActivity;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PaymentListActivity extends BaseMaskActivity {
    private LinearLayout itemContainer;
    /**
     * Points at the most recently created instance, of either variant, without keeping it from
     * being garbage-collected. It is overwritten at the end of each onCreate.
     */
    private static WeakReference<PaymentListActivity> activityRef;
    /**
     * Shared by all instances and replaced by each startWithOrder call. It must be set before the
     * activity is started, because the confirm button reads it.
     */
    private static PaymentListManager.PaymentListAction actionListener;
    private static final String KEY_IS_LOADING = "isLoading";
    private static final String KEY_PAY_INFO = "payInfo";
    private static final String KEY_ORDER_DETAILS = "sdkOrderDetails";
    private static final String KEY_SDK_ORDER_ID = "sdkOrderId";
    private static final String KEY_FORMATTED_PRICE = "formattedPrice";
    /**
     * Stays null until a WECHAT_PAY row is added or the user taps a row. The confirm button
     * ignores taps while it is null.
     */
    private BranelinSDKPaymentMethods selectedMethod;

    /**
     * KEY_IS_LOADING set to true makes getLayoutId pick the loading layout and makes onCreate skip
     * all list setup.
     */
    public static void startLoading(Context context) {
        Intent intent = new Intent(context, PaymentListActivity.class);
        intent.putExtra(KEY_IS_LOADING, true);
        context.startActivity(intent);
    }

    /**
     * Does nothing if no instance has been created or the last one has been collected. Otherwise
     * it finishes only the newest instance.
     */
    public static void finishIfShowing() {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().finish();
        }
    }

    /**
     * Only the display name and formatted price of itemDetails are copied into the Intent. The
     * method list goes in as a parcelable ArrayList. FLAG_ACTIVITY_NEW_TASK lets this start from a
     * context that is not an Activity.
     */
    public static void startWithOrder(Context context, BranelinSDKPaymentItemDetails itemDetails, String orderID, ArrayList<BranelinSDKPaymentMethods> methods, PaymentListManager.PaymentListAction listener) {
        actionListener = listener;
        Intent intent = new Intent(context, PaymentListActivity.class);
        intent.putExtra(KEY_IS_LOADING, false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_SDK_ORDER_ID, orderID);
        intent.putExtra(KEY_ORDER_DETAILS, itemDetails.getDisplayName());
        intent.putExtra(KEY_FORMATTED_PRICE, itemDetails.getFormattedPrice());
        intent.putParcelableArrayListExtra(KEY_PAY_INFO, methods);
        context.startActivity(intent);
    }

    /**
     * When the running instance receives a new Intent, for example a list following the loading
     * screen, setIntent makes getIntent return it. recreate then reruns getLayoutId and onCreate,
     * so the layout matches the new variant.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        recreate();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading variant only shows the loading layout
        if (!getIntent().getBooleanExtra(KEY_IS_LOADING, false)) {
            itemContainer = findViewById(R.id.item_container);
            final List<BranelinSDKPaymentMethods> branelinSDKPaymentMethods = getIntent().getParcelableArrayListExtra(KEY_PAY_INFO);
            final String sdkOrderId = getIntent().getStringExtra(KEY_SDK_ORDER_ID);
            String orderDetailsName = getIntent().getStringExtra(KEY_ORDER_DETAILS);
            String formattedPrice = getIntent().getStringExtra(KEY_FORMATTED_PRICE);
            TextView payOrderTextView = findViewById(R.id.tv_order_price);
            TextView orderDetailTextView = findViewById(R.id.tv_order_details);
            // Each method becomes one row, and its type string picks the content. WECHAT_PAY and
            // ALI_PAY get their own logo, title and description. Any other type gets the Google
            // Pay logo widened to 90dp and keeps the row layout's default texts. Only the WeChat
            // row gets the recommend badge.
            for (final BranelinSDKPaymentMethods branelinSDKPaymentMethod : branelinSDKPaymentMethods) {
                View itemView = getLayoutInflater().inflate(R.layout.branelin_payment_list_item, null, false);
                ImageView ivLogo = itemView.findViewById(R.id.iv_logo);
                TextView tvTitle = itemView.findViewById(R.id.tv_title);
                TextView tvDes = itemView.findViewById(R.id.tv_des);
                ImageView recommend = itemView.findViewById(R.id.iv_recommend);
                final ImageView redDot = itemView.findViewById(R.id.iv_red_dot);
                // Every row shows the dot; the drawable set below decides whether it looks
                // selected or unselected.
                redDot.setVisibility(View.VISIBLE);
                // The header texts are set inside the loop with the same values on every pass.
                // With an empty list they are never set and keep whatever the layout defines.
                payOrderTextView.setText("订单金额：" + formattedPrice);
                orderDetailTextView.setText("订单详情：" + orderDetailsName);
                if (TextUtils.equals(branelinSDKPaymentMethod.getType(), "WECHAT_PAY")) {
                    Drawable wechatDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.branelin_wechatpay_logo, null);
                    ivLogo.setImageDrawable(wechatDrawable);
                    tvTitle.setText(getResources().getString(R.string.branelin_wechat_pay_item_title));
                    tvDes.setText(getResources().getString(R.string.branelin_wechat_pay_item_description));
                    Drawable recommendDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.branelin_bg_recommend, null);
                    recommend.setImageDrawable(recommendDrawable);
                } else if (TextUtils.equals(branelinSDKPaymentMethod.getType(), "ALI_PAY")) {
                    Drawable alipayDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.branelin_alipay_logo, null);
                    ivLogo.setImageDrawable(alipayDrawable);
                    tvTitle.setText(getResources().getString(R.string.branelin_ali_pay_title));
                    tvDes.setText(getResources().getString(R.string.branelin_ali_pay_item_description));
                } else {
                    ViewGroup.LayoutParams layoutParams = ivLogo.getLayoutParams();
                    // Converts 90dp to pixels; at density 2.0 this gives (int)(180 + 0.5) = 180px.
                    layoutParams.width = PaymentListManager.dp2px(this, 90f);
                    ivLogo.setLayoutParams(layoutParams);
                    Drawable googlePayDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.branelin_google_pay_logo, null);
                    ivLogo.setImageDrawable(googlePayDrawable);
                }
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // WeChat rows are inserted at index 0 and preselected. For example, the methods
                // [ALI_PAY, WECHAT_PAY] end up shown as WeChat then Alipay, with selectedMethod
                // already set to WeChat. If there were several WeChat rows, the last one added
                // would sit on top and be the selection.
                if (TextUtils.equals(branelinSDKPaymentMethod.getType(), "WECHAT_PAY")) {
                    selectedMethod = branelinSDKPaymentMethod;
                    itemContainer.addView(itemView, 0, params);
                    Drawable selectedDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.branelin_red_dot_selected, null);
                    redDot.setImageDrawable(selectedDrawable);
                } else {
                    itemContainer.addView(itemView, params);
                    Drawable unselectedDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.branelin_circle_unselected, null);
                    redDot.setImageDrawable(unselectedDrawable);
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order matters here: clearSelection resets every dot, including this
                        // row's, so the selected drawable must be applied after it.
                        selectedMethod = branelinSDKPaymentMethod;
                        clearSelection();
                        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.branelin_red_dot_selected, null);
                        redDot.setImageDrawable(drawable);
                    }
                });
            }

            Button ensurePayButton = findViewById(R.id.btn_ensure_pay);
            ensurePayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the selected method, then closes the chooser; with none selected yet the
                    // chooser stays open.
                    if (selectedMethod == null) return;
                    // Uses the order id taken from this Intent, not any value held elsewhere.
                    actionListener.onPaymentSelected(sdkOrderId, selectedMethod);
                    finish();
                }
            });
            // Going back closes the chooser without calling the listener, so no selection is
            // reported.
            Button payBackButton = findViewById(R.id.btn_pay_back);
            payBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        // Set for both variants, so finishIfShowing can also close the loading screen.
        activityRef = new WeakReference<>(this);
    }

    @Override
    public int getLayoutId() {
        // Reads the same extra as onCreate, so the layout and the setup logic always agree on the
        // variant.
        if (getIntent().getBooleanExtra(KEY_IS_LOADING, false)) {
            return R.layout.branelin_activity_loading_view;
        }
        return R.layout.branelin_activity_payment_info;
    }

    /**
     * Resets the dot of every row. It relies on each child of itemContainer being an inflated list
     * item that contains iv_red_dot, which holds because only those rows are ever added.
     */
    private void clearSelection() {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            ImageView imageView = itemContainer.getChildAt(i).findViewById(R.id.iv_red_dot);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.branelin_circle_unselected, null);
            imageView.setImageDrawable(drawable);
        }
    }

}
