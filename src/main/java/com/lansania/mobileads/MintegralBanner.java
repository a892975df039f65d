/*
 * Loads a Mintegral banner view for the unit id found under "codeid" in the server extras and
 * reports the outcome to the CustomEventBanner listener. loadBanner validates the extras, builds
 * and configures an MTGBannerView, attaches a listener that forwards load results and clicks, and
 * starts the load. onInvalidate releases the view created by the last load.
 */
package com.lansania.mobileads;

import android.content.Context;
import android.util.Log;

import com.mintegral.msdk.out.BannerAdListener;
import com.mintegral.msdk.out.BannerSize;
import com.mintegral.msdk.out.MTGBannerView;

import java.util.Map;

public class MintegralBanner extends CustomEventBanner {

    private MTGBannerView mtgBannerView;

    @Override
    protected void loadBanner(Context context, final CustomEventBanner.CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Each of the three checks reports INTERNAL_ERROR and returns before any view is built:
        // empty extras, no "codeid" key, or a null or empty value.
        if (serverExtras.size()==0){
            Log.e("LManager","Mintegral--loadBanner--Error-1--null serverExtras");
            customEventBannerListener.onBannerFailed(LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }

        if (!serverExtras.containsKey("codeid")){
            Log.e("LManager","Mintegral--loadBanner--Error-2--serverExtras not contain codeid");
            customEventBannerListener.onBannerFailed(LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }

        String unitId = serverExtras.get("codeid");

        if (unitId==null || unitId.length()==0){
            Log.e("LManager","Mintegral--loadBanner--Error-0 codeid is null");
            customEventBannerListener.onBannerFailed(LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }


        mtgBannerView = new MTGBannerView(context);
        // Width and height come from LansaNiaView's server dimensions.
        BannerSize bannerSize = new BannerSize(4, LansaNiaView.SERVER_WIDTH_DP, LansaNiaView.SERVER_HEIGHT_DP);
        mtgBannerView.init(bannerSize, unitId);
        mtgBannerView.setAllowShowCloseBtn(true);
        // Of these callbacks, only load failure, load success and click reach the listener; the
        // rest are ignored.
        mtgBannerView.setBannerAdListener(new BannerAdListener() {
            @Override
            public void onLoadFailed(String s) {
                Log.e("LManager","MintegralBanner---loadBanner---onLoadFailed:"+s);
                // Every Mintegral failure is reported as NO_FILL; its message appears only in the
                // log.
                customEventBannerListener.onBannerFailed(LansaNiaErrorCode.NO_FILL);
            }

            @Override
            public void onLoadSuccessed() {
                // The MTGBannerView itself is handed over as the loaded banner.
                customEventBannerListener.onBannerLoaded(mtgBannerView);
            }

            @Override
            public void onLogImpression() {

            }

            @Override
            public void onClick() {
                customEventBannerListener.onBannerClicked();
            }

            @Override
            public void onLeaveApp() {

            }

            @Override
            public void showFullScreen() {

            }

            @Override
            public void closeFullScreen() {

            }

            @Override
            public void onCloseBanner() {

            }
        });
        mtgBannerView.load();

        // Called right after load() starts, while the result is still pending.
        AdViewController.setShouldHonorServerDimensions(mtgBannerView);
    }

    @Override
    protected void onInvalidate() {
        if (mtgBannerView != null) {
            // The field keeps its reference after release.
            mtgBannerView.release();
        }
    }
}
