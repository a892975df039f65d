/*
 * Receives the SDK's initialization callback. For a refresh it only logs; otherwise it installs
 * the reward video listener and passes the context to AdMasterManager.onSdkReady.
 */
package com.ads;

import android.content.Context;
import android.util.Log;

import com.lansania.common.SdkInitializationListener;
import com.lansania.mobileads.JDRewardManager;

final class SdkInitListener implements SdkInitializationListener {
   final boolean isFresh;
   final Context context;

   SdkInitListener(boolean isFresh, Context context) {
      this.isFresh = isFresh;
      this.context = context;
   }

   @Override
   public final void onInitializationFinished() {
      if (this.isFresh) {
         Log.e("LManager", "LansaniaInit finish--fresh ");
      } else {
         Log.e("LManager", "LansaniaInit finish");

         try {
            JDRewardManager.setLoadVideoListener();
         } catch (Exception e) {
            // A failure to set the listener is only logged, so onSdkReady still runs afterwards.
            AdReporter.logError("JDAdMasterManager--init--setVideoListener--Error");
         }

         AdMasterManager.onSdkReady(this.context);
      }
   }
}
