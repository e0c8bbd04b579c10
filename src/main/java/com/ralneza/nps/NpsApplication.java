/*
 * Holds the process-wide launch source, which defaults to this package in onCreate and is
 * overwritten by MainSelectorActivity. It also initializes AndroidContext with the application
 * context.
 */
package com.ralneza.nps;

import android.app.Application;

import com.ralneza.nps.Util.AndroidContext;

public class NpsApplication extends Application {

    String TAG = NpsApplication.class.getSimpleName();
    public String source = "";

    /**
     * Returns false only when source equals this app's package name, so a null or any other value
     * returns true.
     */
    public boolean isLaunchFromOtherApp() {
        String launchFromPackageName = ((NpsApplication) getApplicationContext()).source;
        if (getApplicationContext().getPackageName().equals(launchFromPackageName)) {
            return false;
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //Default is self launch.
        source = this.getApplicationContext().getPackageName();
        AndroidContext.initialize(this.getApplicationContext());
    }
}
