/*
 * Shows a non-cancelable data-usage notice dialog whose "don't show again" checkbox starts
 * checked. Agreeing saves the checkbox state, starts the main survey in a new task and finishes.
 * Leaving, or pressing Back on the dialog, saves the same state and then goes through
 * onBackPressed, which postpones the next scheduled survey unless another app launched this one.
 * The dialog is built in onCreate, but the preferences helper is only assigned in onResume; the
 * button and key callbacks depend on onResume having already run when the user acts.
 */
package com.ralneza.nps.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ralneza.nps.Helper.SharedPreferencesHelper;
import com.ralneza.nps.Manager.NpsScheduler;
import com.ralneza.nps.NpsApplication;
import com.ralneza.nps.R;
import com.ralneza.nps.Util.Constants;

public class DataUsageActivity extends Activity {
    private String TAG = Constants.TAG_PREFIX + DataUsageActivity.class.getSimpleName();
    private View containerView;
    private CheckBox mCheckBox;
    private SharedPreferencesHelper mSharedPreferencesHelper;

    /**
     * Reads the current display metrics into locals that are not used further, so calling it has
     * no effect on layout or stored state.
     */
    private void printScreenInfo() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().density;
        int heightPixels = outMetrics.heightPixels;
        int widthPixels = outMetrics.widthPixels;
    }

    /**
     * The inflated view is kept in containerView and the checkbox in mCheckBox, because the button
     * callbacks and closeAllActivities read the checkbox state after the dialog is shown.
     */
    private void showMessageBox() {
        containerView = View.inflate(this, R.layout.data_usage, null);
        mCheckBox = containerView.findViewById(R.id.noshow_checkBox);
        mCheckBox.setChecked(true);

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder = new AlertDialog.Builder(this);
        } else {
            // On releases below P the builder gets an explicit theme resource ID; from P on, the
            // activity's own theme is used.
            builder = new AlertDialog.Builder(this, 16974131);
        }
        builder.setCancelable(false);
        builder.setView(containerView);
        builder.setTitle(R.string.alert_warning_title);
        builder.setPositiveButton(R.string.str_agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saving the checkbox value as-is means an unchecked box keeps the notice showing
                // on the next launch from MainSelectorActivity.
                mSharedPreferencesHelper.setNPSDontShowAgainDataNotify(mCheckBox.isChecked());
                Intent intent = new Intent(Constants.INTENT_LAUNCH_MAIN_SURVEY);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        builder.setNegativeButton(R.string.str_leave, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                closeAllActivities();
            }
        });

        // Back on the dialog is treated the same as pressing Leave, since setCancelable(false)
        // stops Back from simply closing it.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    closeAllActivities();
                }
                // Returning false leaves the key event unconsumed, so normal dialog key handling
                // still runs afterward.
                return false;
            }
        });
        builder.show();
    }

    /**
     * Must run after showMessageBox has inflated containerView and the view has layout params.
     * Screens shorter than 360dp fill the parent. Otherwise a margin is subtracted: an 800×720px
     * screen at density 2 is 400×360dp, giving (400−150)×2 = 500px high and (360−100)×2 = 520px
     * wide.
     */
    private void updateUILayout() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth = outMetrics.widthPixels / density;
        if (dpHeight < 360) {
            Log.d(TAG, "small screen");
            ViewGroup.LayoutParams params = containerView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            containerView.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = containerView.getLayoutParams();
            params.height = (int) ((dpHeight - 150) * density);
            params.width = (int) ((dpWidth - 100) * density);
            containerView.setLayoutParams(params);
        }
        printScreenInfo();
    }

    /**
     * Saves the checkbox state first, then calls onBackPressed so the schedule is postponed for
     * self-launches before the activity finishes.
     */
    protected void closeAllActivities() {
        mSharedPreferencesHelper.setNPSDontShowAgainDataNotify(mCheckBox.isChecked());

        onBackPressed();
        finish();
    }

    @Override
    public void onBackPressed() {
        //DataUsageActivity is not the main activity. Only schedule next time while not launch by other app.
        if (!((NpsApplication) getApplicationContext()).isLaunchFromOtherApp()) {
            NpsScheduler.getInstance(getApplicationContext()).delaySchedule();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showMessageBox();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
    }
}
