/*
 * Carries an activity context and its new Configuration into a configuration-change task; the
 * configuration is fixed in the constructor and only read afterwards.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;
import android.content.res.Configuration;

import com.branelin.sdk.task.BaseTaskStartInfo;

public class ActivityConfigurationChangeStartInfo extends BaseTaskStartInfo{

    public ActivityConfigurationChangeStartInfo(Context context, Configuration configuration) {
        super(context);
        this.configuration=configuration;
    }


    public Configuration getConfiguration() {
        return configuration;
    }

    Configuration configuration;
}
