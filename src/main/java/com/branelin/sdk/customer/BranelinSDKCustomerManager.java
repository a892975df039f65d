/*
 * Opens the customer-service page by starting CSerWebActivity with an HTTPS URL in the
 * CSER_URL_KEY extra; the activity loads that URL and derives from it the origin it accepts SDK
 * info requests from.
 */
package com.branelin.sdk.customer;

import android.content.Context;
import android.content.Intent;

import com.base.IPublic;

public class BranelinSDKCustomerManager implements IPublic {

    static final String CSER_URL_KEY = "cser_url_key";

    public static void launchWeb(Context context) {
        Intent intent = new Intent(context, CSerWebActivity.class);
        String customerServiceCenterURL = "https://support-center.example/";
        intent.putExtra(CSER_URL_KEY, customerServiceCenterURL);
        context.startActivity(intent);
    }

}
