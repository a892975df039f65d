/*
 * Runs every 5 seconds on AdMasterManager's main handler while that handler exists, clearing
 * expired state and refreshing network state whenever there is a connection. During first launch
 * it also refetches ad settings until refreshCount reaches 5, with at least 60 seconds between
 * fetches. It then lets AdMasterManager end the first-launch phase and reposts itself.
 */
package com.ads;

import android.content.Context;
import android.util.Log;

final class RefreshTask implements Runnable {
   final Context context;

   RefreshTask(Context context) {
      this.context = context;
   }

   @Override
   public final void run() {
      // A null handler ends the loop, because the task reschedules itself only through this
      // handler.
      if (AdMasterManager.mainHandler != null) {
         if (AdMasterManager.isNetworkConnected(this.context)) {
            AdMasterManager.clearExpiredState();
            AdMasterManager.refreshNetworkState(this.context);
            long currentTimeMs = System.currentTimeMillis();
            if (AdMasterManager.firstLaunch && AdMasterManager.refreshCount < 5) {
               if (currentTimeMs >= AdMasterManager.nextRefreshTime) {
                  String debugInfo = "RefreshLog---flagIsFirstLaunch:" + AdMasterManager.firstLaunch + "--ReFreshCount:" + AdMasterManager.refreshCount + "--currentTs:" + currentTimeMs + "--nextFimeFreshAdConfig:" + AdMasterManager.nextRefreshTime;
                  Log.e("LManager", debugInfo);
                  AdMasterManager.refreshCount += 1;
                  // Setting the deadline 60000 ms from now keeps the next 5 s ticks from
                  // refetching straight away.
                  AdMasterManager.nextRefreshTime = currentTimeMs + 60000L;
                  AdMasterManager.fetchAdSettings(this.context, true);
               }
            }
         }

         // Runs even when offline, so the first-launch phase can still end and the loop keeps
         // going without a connection.
         AdMasterManager.endFirstLaunchAfterLastRefresh();
         AdMasterManager.mainHandler.postDelayed(this, 5000L);
      }

   }
}
