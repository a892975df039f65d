/*
 * Stand-in for Google Play Games' GamesClient (Play services AARs can't be had here): the stand-in
 * shows no popups, so the view is only kept.
 */
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    private View viewForPopups;

    public void setViewForPopups(View view) {
        viewForPopups = view;
    }
}
