/*
 * Tracks the phone state in one shared instance that NPSCheckReceiver reads through getInstance,
 * so a call is seen only when that same instance receives the phone broadcasts.
 */
package com.ralneza.nps.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Keeps whether a call is in progress, so that a due survey does not open during a call.
 */
public class CallReceiver extends BroadcastReceiver {
    private static CallReceiver callReceiver;
    private boolean mIsInCall = false;

    public static CallReceiver getInstance() {
        if (callReceiver == null) {
            callReceiver = new CallReceiver();
        }
        return callReceiver;
    }

    public boolean isInCall() {
        return mIsInCall;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An outgoing call counts as a call at once, before any phone-state change arrives.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            mIsInCall = true;
        } else {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Ringing and off-hook set the flag; idle, or a broadcast without a state, clears it.
            mIsInCall = TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state);
        }
    }
}
