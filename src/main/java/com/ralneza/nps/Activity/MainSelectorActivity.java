/*
 * Entry activity that routes a launch. When the SUPPORT_SPLIT_SCREEN resource is false and the
 * window is in multi-window mode, onCreate finishes immediately. Otherwise onResume records the
 * launch source in NpsApplication.source, opens either the data-usage notice or the main survey,
 * and finishes itself.
 */
package com.ralneza.nps.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.nps.Helper.SharedPreferencesHelper;
import com.ralneza.nps.NpsApplication;
import com.ralneza.nps.R;
import com.ralneza.nps.Util.Constants;
import com.ralneza.nps.Util.Util;

public class MainSelectorActivity extends Activity {
    private static String TAG = Constants.TAG_PREFIX + MainSelectorActivity.class.getName();
    private String sourceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getResources().getBoolean(R.bool.SUPPORT_SPLIT_SCREEN)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isInMultiWindowMode()) {
                    finish();
                    return;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent thisIntent = getIntent();
        NpsApplication myApp = (NpsApplication) getApplicationContext();
        // getAction may return null, and TextUtils.isEmpty handles that too, so only a non-empty
        // action reaches the equals check.
        String currentAction = (thisIntent == null ? "" : thisIntent.getAction());
        if (!TextUtils.isEmpty(currentAction) && thisIntent.getAction().equals(Constants.INTENT_LAUNCH_NPS)) {
            Bundle extras = thisIntent.getExtras();
            Log.d(TAG, "Launch Action: " + thisIntent.getAction());
            // With the launch action but no extras, source keeps its previous value. An extras
            // bundle without a "source" key stores null, which isLaunchFromOtherApp then counts as
            // another app.
            if (extras != null) {
                sourceName = extras.getString("source");
                myApp.source = sourceName;
                Log.d(TAG, "Launch from: " + sourceName);
            }
        } else {
            myApp.source = getApplicationContext().getPackageName();
            Log.d(TAG, "Launch from self");
        }

        boolean isDontNotifyDataUsage = SharedPreferencesHelper.getInstance(getApplicationContext()).getNPSDontShowAgainDataNotify();
        boolean isCNVersion = Util.isCNVersion(this);
        // The notice is shown only when both hold: the user has not saved the don't-show flag, and
        // Util.isCNVersion returns true.
        if (!isDontNotifyDataUsage && isCNVersion) {
            Intent intent = new Intent(getApplicationContext(), DataUsageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(Constants.INTENT_LAUNCH_MAIN_SURVEY);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }
}
