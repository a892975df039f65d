/*
 * Shows an in-app prompt that asks the user either to rate the app in the store or to send written
 * feedback, and remembers in shared preferences when it should stop appearing. Callers set the
 * static enableRating flag and optionally marketUrl, then call showIfSuitable, which checks the
 * context and isRatingAllowed before starting this activity. One layout holds both screens:
 * showRatingView and showFeedbackView swap visibilities, and the buttons log events through
 * BranelinSDKEvents. Each button that closes the activity goes through finishWithResult, which
 * clears KEY_SHOULD_SHOW only when the market opened or feedback was sent, so cancelling leaves
 * the prompt eligible next time.
 */
package com.branelin.sdk.rating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.base.device.FingerInfo;
import com.base.util.LogUtil;
import com.base.util.MarketUtil;
import com.base.util.ResourceUtil;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.base.util.ui.ToastUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseMaskActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The app uses the 'KEY_SHOULD_SHOW' in SP to determine whether to show Activity
 */

public class RatingActivity extends BaseMaskActivity {
    /**
     * SP key that stores whether the rating view may still be shown
     */
    private static String SHOULD_SHOW_KEY = "KEY_SHOULD_SHOW";
    /**
     * Filled in as a side effect of isRatingAllowed and read by goToMarket as the fallback store
     * target when marketUrl is blank; being static, it stays empty if isRatingAllowed never got
     * past the enableRating check.
     */
    private static String packageName = "";
    /**
     * Preferred over packageName by goToMarket whenever it is not blank.
     */
    public static String marketUrl;
    private TextView titleView, contentView;
    private RatingBar ratingBar;
    private EditText feedbackInput;
    private Button rateButton, feedbackButton, submitButton, backButton;
    private ImageView starImage;
    /**
     * Flips to true on any rating change, whatever fromUser says, and is sent with the feedback as
     * ratingByUser 1 or 0.
     */
    private boolean ratingChanged = false;

    private static final String LOG_TAG = "RatingActivity";
    /**
     * Master switch checked before the stored preference; while false, showIfSuitable never opens
     * the activity.
     */
    public static boolean enableRating = false;

    /**
     * Returns true only when the activity was actually started: a null or non-Activity context, a
     * disabled switch, a stored false preference or any exception all yield false. The call event
     * is logged before any check, so it counts attempts, not displays.
     */
    public static boolean showIfSuitable(Context context) {
        BranelinSDKEvents.logCustomEvent("SDK_openRatingViewCall", null);
        try {
            if (context == null) {
                LogUtil.e("RatingActivity-context-nul");
                return false;
            }
            if (context instanceof Activity) {
                //suitable to show
                if (isRatingAllowed(context)) {
                    startRatingActivity(context);
                    return true;
                } else {
                    android.util.Log.e(LOG_TAG, "RatingActivity---showDialogWhenLoginIfSuitable---Context is not instanceof Activity");
                    return false;
                }
            } else {
                LogUtil.e("RatingActivity-context-not-act");
            }
        } catch (Exception e) {
            LogUtil.d("RatingActivity-showIfSuit-e:" + e.toString());
        }
        return false;
    }

    private static void startRatingActivity(Context context) {
        Intent intent = new Intent(context, RatingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.branelin_play_dialog_ask_to_rate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        BranelinSDKEvents.logCustomEvent("SDK_RatingViewShown", null);
    }

    /**
     * Determine whether the Activity display condition is satisfied
     *
     * @param context context
     * @return true if the Activity may be shown
     */
    private static boolean isRatingAllowed(Context context) {
        if (context == null) {
            LogUtil.e("RatingActivity-context-nul");
            return false;
        }
        if (!enableRating) {
            android.util.Log.d(LOG_TAG, "RatingActivity--enableRating--false");
            return false;
        }
        //Read from sp whether to display RatingActivuty
        packageName = context.getPackageName();
        // A missing key reads as true, so on a fresh install the prompt is allowed until
        // finishWithResult(true) stores false.
        return PreferencesUtil.getBoolean(context, SHOULD_SHOW_KEY, true);
    }

    private void disableRating(Context context) {
        PreferencesUtil.putBoolean(context, SHOULD_SHOW_KEY, false);
    }

    //Jump between Rating and Feedback

    public void showFeedbackView() {
        // Drawables are looked up by name at runtime; the feedback screen shows the rating bar,
        // input, submit and back buttons and hides the rating-screen buttons and star image.
        titleView.setBackground(ContextCompat.getDrawable(this, ResourceUtil.getIdByReflection(this, "drawable",
                "ask_rate_feedback_title_background")));
        contentView.setVisibility(View.GONE);
        ratingBar.setVisibility(View.VISIBLE);
        feedbackInput.setVisibility(View.VISIBLE);
        feedbackButton.setVisibility(View.GONE);
        rateButton.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
        starImage.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
    }

    public void showRatingView() {
        titleView.setBackground(ContextCompat.getDrawable(this, ResourceUtil.getIdByReflection(this, "drawable",
                "ask_rate_title_background")));
        contentView.setVisibility(View.VISIBLE);
        ratingBar.setVisibility(View.GONE);
        feedbackInput.setVisibility(View.GONE);
        feedbackButton.setVisibility(View.VISIBLE);
        rateButton.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);
        starImage.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        // Returning from the feedback screen hides the input while it may still hold focus with
        // the keyboard open, so the keyboard is dismissed explicitly.
        hideKeyboard(feedbackInput);
    }

    public void initView() {
        try {
            titleView = findViewById(ResourceUtil.getIdByReflection(this, "id",
                    "tv_asktobingaccount_title"));
            contentView = findViewById(ResourceUtil.getIdByReflection(this, "id",
                    "tv_asktorate_content"));
            ratingBar = findViewById(ResourceUtil.getIdByReflection(this, "id",
                    "branelin_play_dialog_ask_rate_rating_bar"));
            // Layer 2 of the rating bar's progress drawable is tinted green; the cast expects a
            // LayerDrawable with at least three layers, and any failure here jumps to the outer
            // catch, leaving every later view and listener unset.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(0xFF189958, PorterDuff.Mode.SRC_ATOP);
            feedbackInput = findViewById(ResourceUtil.getIdByReflection(this, "id",
                    "branelin_play_dialog_ask_rate_et_feedback"));
            feedbackButton = findViewById(ResourceUtil.getIdByReflection(this, "id",
                    "branelin_play_bt_ask_rate_feedback"));
            rateButton = findViewById(ResourceUtil.getIdByReflection(this, "id",
                    "bt_asktorate_torate"));
            submitButton = findViewById(ResourceUtil.getIdByReflection(this, "id",
                    "bt_asktorate_feedback_submit"));
            backButton = findViewById(ResourceUtil.getIdByReflection(this, "id",
                    "bt_asktorate_feedback_back"));
            starImage = findViewById(ResourceUtil.getIdByReflection(this, "id",
                    "branelin_play_dialog_ask_rate_img_star"));

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    ratingChanged = true;
                }
            });
            feedbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickFeedback", null);
                        showFeedbackView();
                    } catch (Exception e) {
                        LogUtil.e("closeRatingActivity--error:" + e.toString());
                    }
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickBack", null);
                        showRatingView();
                    } catch (Exception e) {
                        LogUtil.e("closeRatingActivity--error:" + e.toString());
                    }
                }
            });
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickRate", null);
                        goToMarket();
                    } catch (Exception e) {
                        LogUtil.e("closeRatingActivity--error:" + e.toString());
                    }
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickSubmit", null);
                        String feedbackMsg = feedbackInput.getText().toString();
                        // The limit counts characters of the untrimmed text, so 200 letters plus
                        // trailing spaces is already rejected; returning keeps the activity open
                        // for editing.
                        if (feedbackMsg.length() > 200) {
                            showToast(ResourceUtil.getResourceString(RatingActivity.this, "branelin_play_dialog_rate_tip_more_than", "More than 200 words"));
                            return;
                        }
                        // Read even if the user never touched the bar; ratingChanged tells that
                        // case apart in the uploaded event.
                        float rating = ratingBar.getRating();
                        submitFeedback(feedbackMsg, rating);
                    } catch (Exception e) {
                        LogUtil.e("cls-e:" + e.toString());
                    }
                }
            });
            findViewById(ResourceUtil.getIdByReflection(this, "id",
                    "bt_asktorate_feedback_cancel")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickCancel", null);
                        finishWithResult(false);
                    } catch (Exception e) {
                        LogUtil.e("closeRatingActivity--error:" + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e("RatingActivity--initView--error:" + e.toString());
        }
    }

    private void goToMarket() {
        // Finishes before the store is opened; the later finishWithResult call matters only for
        // persisting the never-show flag.
        finishWithResult(false);
        // Stays -2 when neither marketUrl nor packageName is set, so no store is opened and, since
        // it is not 0, the prompt remains eligible.
        int res = -2;
        if (!StringUtil.isBlank(marketUrl)) {
            res = MarketUtil.gotoMarket(this, marketUrl, "com.android.vending", false);
        } else if (!StringUtil.isBlank(packageName)) {
            res = MarketUtil.gotoMarket(this, packageName, "com.android.vending", false);
        }
        android.util.Log.i(LOG_TAG, "goToMarket res:" + res);
        // res == 0 means the market was opened, so the view is not shown again
        finishWithResult(res == 0);
    }

    private void submitFeedback(String feedbackMsg, float rating) {
        // Whitespace-only input trims to empty and gets a prompt toast instead of being sent; the
        // English fallback text is used when the resource string is blank.
        feedbackMsg = feedbackMsg.trim();
        if (StringUtil.isEmpty(feedbackMsg)) {
            String tip = ResourceUtil.getResourceString(this, "branelin_play_dialog_rate_tip_input_msg");
            showToast(StringUtil.isBlank(tip) ? "Please input your feedback" : tip);
            return;
        }
        try {
            // The uid lookup and event logging sit inside the try, so a failure shows the failed
            // toast and keeps the activity open for another attempt.
            String puid = FingerInfo.getFinger(RatingActivity.this).getUid(RatingActivity.this);
            Map<String, String> cParams = new HashMap<>();
            cParams.put("puid", puid);
            cParams.put("feedback", feedbackMsg.trim());
            // Sent as the float's string form, e.g. a rating of 3.5 becomes "3.5", next to 1 or 0
            // from ratingChanged.
            cParams.put("rating", String.valueOf(rating));
            cParams.put("ratingByUser", String.valueOf(ratingChanged ? 1 : 0));
            BranelinSDKEvents.logCustomEvent("SDK_feedbackInfo_upload", cParams);
            showToast(ResourceUtil.getResourceString(RatingActivity.this, "branelin_play_dialog_rate_tip_sent_suc", "Sent successfully"));
            finishWithResult(true);
        } catch (Exception e) {
            showToast(ResourceUtil.getResourceString(RatingActivity.this, "branelin_play_dialog_rate_tip_sent_failed", "Failed to send"));
            android.util.Log.e(LOG_TAG, "submitFeedback---" + e.toString());

        }
    }

    /**
     * Only a true argument writes KEY_SHOULD_SHOW as false, which makes isRatingAllowed refuse
     * from then on; false just closes the screen.
     */
    private void finishWithResult(boolean neverShowAgain) {
        if (neverShowAgain) {
            disableRating(this);
        }
        finish();
    }

    public void showToast(String msg) {
        ToastUtil.center(msg, this);
    }

    /**
     * Hides the soft keyboard for the given view
     */
    private void hideKeyboard(View v) {
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard unconditionally for the window owning the given view's token.
        in.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
