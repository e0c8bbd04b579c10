/*
 * Runs a three-page rating survey inside a non-cancelable dialog that wraps the activity's own
 * inflated layout. The user picks a score (0 to 10) on a seek bar, then writes an optional
 * comment, then sees a closing page. onCreate must build the views, show the dialog and only then
 * call updateCurrentView, because page rendering uses the dialog's buttons. The index currentPage
 * is shared by the button handlers and updateCurrentView, which shows the matching page and sets
 * button labels. The last page finishes the task and submits the form, which is retried once and
 * then cached with a retry timer.
 */
package com.ralneza.nps.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.nps.Helper.AlarmManagerHelper;
import com.ralneza.nps.Helper.SharedPreferencesHelper;
import com.ralneza.nps.Helper.Utils;
import com.ralneza.nps.Manager.NpsScheduler;
import com.ralneza.nps.NpsApplication;
import com.ralneza.nps.R;
import com.ralneza.nps.UI.SMDialog;
import com.ralneza.nps.UI.SMDialogBuilder;
import com.ralneza.nps.Util.Constants;
import com.ralneza.nps.Util.Log.Log;
import com.ralneza.nps.Util.SizeUtil;
import com.ralneza.nps.WebAPI.HttpAPI;
import com.ralneza.nps.WebAPI.HttpAPIInterface;
import com.ralneza.nps.WebAPI.HttpApiManager;
import com.ralneza.nps.WebAPI.HttpCommand;
import com.ralneza.nps.data.RatingData;
import com.warkiz.widget.IndicatorSeekBar;

import org.json.JSONObject;

public class SurveyActivity extends Activity implements IndicatorSeekBar.OnSeekBarChangeListener, View.OnTouchListener, View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * Log tag, built from the shared prefix plus the class's simple name.
     */
    String TAG = Constants.TAG_PREFIX + SurveyActivity.class.getSimpleName();

    /**
     * Limit shown in the comment counter as "n/1000"; afterTextChanged only displays it and does
     * not cut the text.
     */
    private static final int EDITOR_TEXT_LENGTH_LIMITATION = 1000;

    private View containerView;
    private SMDialogBuilder alertBuilder;
    private IndicatorSeekBar mRatingSeekBar;
    private TextView mEditorRemainTextView;
    private CheckBox mDontAskCheckbox;
    private AlertDialog mAlertDialog;
    private Button mOkBtn;
    private Button mCancelBtn;
    private EditText mFeedbackEditText;

    /**
     * Layout ids of the three page containers in display order; currentPage indexes into this
     * array, so valid pages run from 0 to mPages.length - 1.
     */
    private int[] mPages;
    private RatingData mRatingData;
    private SharedPreferencesHelper mSharedPreferencesHelper;
    /**
     * Mirrors the checkbox so its state survives page changes and is sent with the submission.
     */
    private boolean isSelectedDontAsk = false;
    /**
     * Becomes true on the first seek bar touch or progress change; until then the Next button on
     * page 0 is dimmed and not clickable.
     */
    private boolean isSelectedRating = false;

    public int currentPage;

    /**
     * Persists the "don't ask again" choice on every toggle, so it is stored even if the survey is
     * later abandoned.
     */
    private CompoundButton.OnCheckedChangeListener dontAskCheckboxLs = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == mDontAskCheckbox.getId()) {
                isSelectedDontAsk = mDontAskCheckbox.isChecked();
                mSharedPreferencesHelper.setNPSDontShowAgain(isSelectedDontAsk);
            }
        }
    };

    private TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Updates the character counter and keeps the rating data's comment in step with the
            // editor; for example, 25 typed characters show "25/1000".
            mEditorRemainTextView.setText(Integer.toString(s.length()) + "/" + Integer.toString(EDITOR_TEXT_LENGTH_LIMITATION));
            mRatingData.comment = s.toString();
        }
    };

    /**
     * Inflates the survey layout once and wires the seek bar; the same containerView is later
     * placed inside the dialog and searched for each page's views.
     */
    private void initComponents() {
        containerView = View.inflate(this, R.layout.activity_survey, null);

        mRatingSeekBar = containerView.findViewById(R.id.ratting_seekbar);
        // Both listeners lead to updateSeekBarRatingValue, so a plain touch also counts as
        // choosing a rating, even if the progress does not change.
        mRatingSeekBar.setOnSeekChangeListener(this);
        mRatingSeekBar.setOnTouchListener(this);

        mEditorRemainTextView = containerView.findViewById(R.id.survey_page2_remain_text_view);
        mFeedbackEditText = containerView.findViewById(R.id.survey_page2_feedbackEditText);

        TextView ratingNotLikelyText = containerView.findViewById(R.id.survey_page1_ratting_not_likely_text);
        TextView ratingExtremelyLikelyText = containerView.findViewById(R.id.survey_page1_ratting_extreme_likely_text);

        String likelyValue1 = getResources().getString(R.string.not_at_all_likely);
        String likelyValue2 = getResources().getString(R.string.extremely_likely);

        // Strips parentheses from the resource labels and prefixes the scale ends, so a label
        // written as "(X)" becomes "0: X" on the low end and "10: X" on the high end.
        String value1 = likelyValue1.replace("(", "").replace(")", "");
        value1 = "0: " + value1;
        String value2 = likelyValue2.replace("(", "").replace(")", "");
        value2 = "10: " + value2;

        ratingNotLikelyText.setText(value1);
        ratingExtremelyLikelyText.setText(value2);
    }

    /**
     * Builds and shows the dialog, then keeps references to its positive and negative buttons,
     * which updateCurrentView relabels per page.
     */
    private void showMessageBox() {
        alertBuilder = new SMDialogBuilder(this) {
            @Override
            public View onBuildContent(SMDialog smDialog) {
                LinearLayout container = new LinearLayout(SurveyActivity.this.getApplicationContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                container.setLayoutParams(params);
                container.setOrientation(LinearLayout.VERTICAL);
                container.setPadding(0, 0, 0, 30);
                // containerView gets its layout params when added here; updateUILayout later reads
                // and changes those params.
                container.addView(SurveyActivity.this.containerView);
                smDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The dialog is not cancelable, so the back key is handled here: it
                        // dismisses the dialog and runs the activity's back logic. Returning false
                        // lets the key event continue to default handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            SurveyActivity.this.onBackPressed();
                            SurveyActivity.this.finish();
                        }
                        return false;
                    }
                });

                smDialog.setCancelable(false);
                return container;
            }

            @Override
            public int onGetScrollHeight() {
                // Caps the scroll area at 80% of the screen height; a 2000-pixel-tall screen gives
                // 1600.
                return (int) (SizeUtil.getScreenHeight(SurveyActivity.this.getApplicationContext()) * 0.8);
            }
        };

        // Labels are blank spaces because updateCurrentView sets the real text (Cancel/Next,
        // Previous/Done, OK) for the current page. Both buttons report back to
        // onClick(DialogInterface, int).
        alertBuilder.setPositiveButton(" ", this).
                setNegativeButton(" ", this).
                build().show();

        mOkBtn =  alertBuilder.getPositiveButton();
        mCancelBtn =  alertBuilder.getNegativeButton();
    }

    /**
     * Sends the score, comment and don't-ask flag through HttpApiManager. Callbacks use the
     * application context rather than the activity, since the activity has already been finished
     * when this runs.
     */
    private void submitMessage(){
        if(mRatingData == null)
            return;

        String score = String.valueOf(mRatingData.rating);
        String feedback =  mRatingData.comment;
        boolean isDontShowAgainOn = isSelectedDontAsk;

        // Pending retry alarms are cancelled before a fresh send, so a cached form is not resent
        // while this one is in flight.
        AlarmManagerHelper.getInstance(getApplicationContext()).cancelAllRetryAlarm();
        HttpApiManager.getInstance(getApplicationContext()).submitMessage(
                score,
                feedback,
                isDontShowAgainOn,
                "https", null, new HttpAPIInterface() {
                    @Override
                    public void onSuccess(HttpAPI.Type type, String status, HttpCommand.CallbackData callbackData, JSONObject jsonObject) {
                        Toast.makeText(getApplicationContext(), R.string.submit_success, Toast.LENGTH_LONG).show();

                        // The "First" prefix marks the result of the initial attempt in the stored
                        // send result and logs.
                        String apiVer = "First";
                        String sendInfo = apiVer + " submitMessage success:" + jsonObject.toString();
                        SharedPreferencesHelper.getInstance(getApplicationContext()).setSendResult(sendInfo);
                        // After a successful send, the alarm helper decides whether its retry
                        // timer can stop.
                        AlarmManagerHelper.getInstance(getApplicationContext()).checkNeedToStopTimer();
                        Log.printPrivacyLog(TAG,sendInfo);
                        Utils.showDebugToast(getApplicationContext(), sendInfo);
                    }

                    @Override
                    public void onFailure(HttpAPI.Type type, String status, HttpCommand.CallbackData callbackData, JSONObject jsonObject) {
                        // Retry once before caching the form for a later retry
                        HttpApiManager.getInstance(getApplicationContext()).submitMessage(
                                String.valueOf(mRatingData.rating),
                                mRatingData.comment,
                                isSelectedDontAsk,
                                "https", null, new HttpAPIInterface() {
                                    @Override
                                    public void onSuccess(HttpAPI.Type type, String status, HttpCommand.CallbackData callbackData, JSONObject jsonObject) {
                                        Toast.makeText(getApplicationContext(), R.string.submit_success, Toast.LENGTH_LONG).show();
                                        // "Second" marks results from the retry attempt.
                                        String apiVer = "Second";
                                        String sendInfo = apiVer + " submitMessage success:" + jsonObject.toString();
                                        SharedPreferencesHelper.getInstance(getApplicationContext()).setSendResult(sendInfo);
                                        AlarmManagerHelper.getInstance(getApplicationContext()).checkNeedToStopTimer();

                                        Log.printPrivacyLog(TAG, sendInfo);
                                        Utils.showDebugToast(getApplicationContext(), sendInfo);
                                    }

                                    @Override
                                    public void onFailure(HttpAPI.Type type, String status, HttpCommand.CallbackData callbackData, JSONObject jsonObject) {
                                        Toast.makeText(getApplicationContext(), R.string.submit_fail, Toast.LENGTH_LONG).show();
                                        String apiVer = "Second";
                                        String sendInfo = apiVer + " submitMessage fail:" + jsonObject.toString();
                                        SharedPreferencesHelper.getInstance(getApplicationContext()).setSendResult(sendInfo);
                                        Utils.showDebugToast(getApplicationContext(), sendInfo);
                                        // After both attempts fail, the server's response JSON is
                                        // cached as the form data and a retry timer is armed, so a
                                        // later alarm can resend it.
                                        SharedPreferencesHelper.getInstance(getApplicationContext()).setNPSFormCacheData(jsonObject.toString());
                                        Log.printPrivacyLog(TAG, sendInfo);
                                        AlarmManagerHelper.getInstance(getApplicationContext()).setCheckNpsRetryTimer();
                                    }
                                });

                        // This "First ... fail" record is written after the retry is started, so
                        // if the retry's callback runs later its result overwrites it.
                        String apiVer = "First";
                        String sendInfo = apiVer + " submitMessage fail:" + jsonObject.toString();
                        SharedPreferencesHelper.getInstance(getApplicationContext()).setSendResult(sendInfo);
                        Utils.showDebugToast(getApplicationContext(), sendInfo);
                        Log.printPrivacyLog(TAG, sendInfo);
                    }
                });
    }

    /**
     * Renders the page at currentPage: it shows one container, hides the rest, then sets button
     * labels and per-page extras. It runs after every navigation, rating change and resume, so
     * each branch must give the same result when repeated.
     */
    private void updateCurrentView() {
        // The launch phase read from preferences (0, 1 or 2) picks the closing page texts and
        // whether the don't-show-again views appear; any other value leaves them unchanged.
        int currentInitLaunchPhase = mSharedPreferencesHelper.getNPSCurrentInitLaunchPhase();
        for (int i = 0; i < mPages.length; i++) {
            View container = containerView.findViewById(mPages[i]);
            if (i == currentPage) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
        }

        switch (currentPage) {
            case 0:
                // Dimming to 50% alpha and disabling clicks keeps the user on page 0 until a
                // rating has been chosen.
                if(isSelectedRating){
                    mOkBtn.setAlpha(1.0f);
                }else{
                    mOkBtn.setAlpha(0.5f);
                }
                mOkBtn.setClickable(isSelectedRating);
                mCancelBtn.setText(R.string.CANCEL);
                mOkBtn.setText(R.string.NEXT);

                hideKeyboard();

                View dontShowAgainView1 = containerView.findViewById(R.id.dont_show_again_view1);
                // Phases 0, 1 and 2 all show this view; any other phase leaves its layout
                // visibility as it was.
                if (currentInitLaunchPhase == 0) {
                    dontShowAgainView1.setVisibility(View.VISIBLE);
                } else if (currentInitLaunchPhase == 1) {
                    dontShowAgainView1.setVisibility(View.VISIBLE);
                } else if (currentInitLaunchPhase == 2) {
                    dontShowAgainView1.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                mCancelBtn.setText(R.string.PREVIOUS);
                mOkBtn.setText(R.string.DONE);

                // The touch listener returns false, so the editor still handles the touch itself
                // after the parent is told not to steal the gesture.
                mFeedbackEditText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Keep the parent from intercepting touches so the editor can scroll
                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        return false;
                    }
                });


                // Runs each time page 1 is shown. setChecked below restores the remembered state,
                // and it only fires the listener when the value actually changes.
                mFeedbackEditText.addTextChangedListener(inputTextWatcher);
                mDontAskCheckbox = containerView.findViewById(R.id.survey_page2_dont_ask_checkbox);
                mDontAskCheckbox.setOnCheckedChangeListener(dontAskCheckboxLs);
                mDontAskCheckbox.setChecked(isSelectedDontAsk);

                break;
            case 2:

                // INVISIBLE rather than GONE keeps the button's space in the layout. There is no
                // way back from this page, only OK.
                mCancelBtn.setVisibility(View.INVISIBLE);
                mOkBtn.setText(R.string.OK);

                View dontShowAgainView3 = containerView.findViewById(R.id.dont_show_again_view3);
                TextView tv1 = containerView.findViewById(R.id.survey_page3_description);
                TextView tv2 = containerView.findViewById(R.id.survey_page3_description2);

                hideKeyboard();

                // Phase 2 hides the don't-show-again view and shows thank-you texts; phases 0 and
                // 1 keep the view and say the user will be asked again.
                if (currentInitLaunchPhase == 0) {
                    dontShowAgainView3.setVisibility(View.VISIBLE);
                    tv1.setText(R.string.helps_us_improve_our_products);
                    tv2.setText(R.string.we_will_contact_you_again_enjoy);
                } else if (currentInitLaunchPhase == 1) {
                    dontShowAgainView3.setVisibility(View.VISIBLE);
                    tv1.setText(R.string.we_hope_enjoying_nokia_device);
                    tv2.setText(R.string.we_will_contact_you_again);
                } else if (currentInitLaunchPhase == 2) {
                    dontShowAgainView3.setVisibility(View.GONE);
                    tv1.setText(R.string.thank_your_feedback);
                    tv2.setText(R.string.we_appreciate_your_help);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: mPages and mRatingData must exist before any callback fires, and
        // showMessageBox must run before updateCurrentView because it sets mOkBtn and mCancelBtn.
        mPages = new int[]{R.id.survey_sub_view_1, R.id.survey_sub_view_2, R.id.survey_sub_view_3};
        mRatingData = new RatingData();
        mSharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        initComponents();
        showMessageBox();
        // Asks the alarm helper to handle any form cached from an earlier failed submission.
        AlarmManagerHelper.getInstance(getApplicationContext()).checkCachedNpsFormData();
        updateCurrentView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing dialog when the activity is destroyed, so its window does not
        // outlive the activity.
        if (alertBuilder.getDialog() != null && alertBuilder.getDialog().isShowing())
            alertBuilder.getDialog().dismiss();
    }

    @Override
    public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {

    }

    @Override
    public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
        // Seek bar progress changes, including programmatic ones, mark the rating as chosen.
        updateSeekBarRatingValue();
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar , int thumbPosOnTick) {

    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        updateSeekBarRatingValue();
        return false;
    }

    /**
     * Copies the bar's current progress into the rating and re-renders, which enables the Next
     * button on page 0.
     */
    public void updateSeekBarRatingValue() {
        mRatingData.rating = mRatingSeekBar.getProgress();

        isSelectedRating = true;
        updateCurrentView();
    }


    /**
     * Handles the same navigation as the dialog callback, compared against the stored button
     * views: OK goes forward or finishes on the last page, and Cancel goes back or leaves from
     * page 0.
     */
    @Override
    public void onClick(View v) {

        if(v == mOkBtn){
            if (currentPage == 1) {
                // Takes a trimmed snapshot of the comment when leaving page 1; the text watcher
                // stores it untrimmed while the user types.
                mRatingData.comment = mFeedbackEditText.getText().toString().trim();

                // The phone-state permission is only requested here, and navigation still moves on
                // to the last page without waiting for the user's answer.
                if (!getPermissionStatus(REQUEST_PERMISSION_PHONE)) {
                    requestPhonePermission(REQUEST_PERMISSION_PHONE);
                }
            }

            // On the last page the next form is scheduled only for surveys not launched from
            // another app; the task is then finished and the form submitted.
            if (currentPage == mPages.length - 1) {
                if(!((NpsApplication) getApplicationContext()).isLaunchFromOtherApp()) {
                    NpsScheduler.getInstance(getApplicationContext()).scheduleNextForm();
                }

                String source = ((NpsApplication) getApplicationContext()).source;
                Utils.showDebugToast(this, "Finish survey:" + source);
                finishAllActivity();
                submitMessage();
                return;
            }

            // Bounds the index so currentPage never goes past the last page.
            if (currentPage+1 < mPages.length) {
                currentPage++;
            }
        }else if(v == mCancelBtn) {
            // Cancel on the first page leaves the survey through onBackPressed, which also delays
            // the schedule when it applies.
            if (currentPage == 0) {
                onBackPressed();
                finish();
                return;
            }

            if (currentPage > 0) {
                currentPage--;
            }
        }

        updateCurrentView();
    }

    /**
     * Dialog button callback used by the buttons created in showMessageBox; the branches match
     * onClick(View), keyed on BUTTON_POSITIVE and BUTTON_NEGATIVE instead.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        android.util.Log.d(TAG, "onClick: " + which);
        if(which == DialogInterface.BUTTON_POSITIVE) {
            if (currentPage == 1) {
                mRatingData.comment = mFeedbackEditText.getText().toString().trim();

                if (!getPermissionStatus(REQUEST_PERMISSION_PHONE)) {
                    requestPhonePermission(REQUEST_PERMISSION_PHONE);
                }
            }

            if (currentPage == mPages.length - 1) {
                if(!((NpsApplication) getApplicationContext()).isLaunchFromOtherApp()) {
                    NpsScheduler.getInstance(getApplicationContext()).scheduleNextForm();
                }

                String source = ((NpsApplication) getApplicationContext()).source;
                Utils.showDebugToast(this, "Finish survey:" + source);
                finishAllActivity();
                submitMessage();
                return;
            }

            if (currentPage+1 < mPages.length) {
                currentPage++;
            }
        }else if(which == DialogInterface.BUTTON_NEGATIVE) {
            if (currentPage == 0) {
                onBackPressed();
                finish();
                return;
            }

            if (currentPage > 0) {
                currentPage--;
            }
        }


        updateCurrentView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateUILayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUILayout();
        updateCurrentView();
    }

    /**
     * Sets the survey view height to 75% of the screen height. Converting to dp and back cancels
     * out: heightPixels 2000 and density 2.5 give 800 dp, and 800 * 0.75 * 2.5 = 1500 pixels.
     */
    private void updateUILayout(){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        int dpWidth = outMetrics.widthPixels;

        containerView.getLayoutParams().height = (int) (dpHeight * 0.75 * density);
    }

    /**
     * Finishes the task before the default back handling. Outside external launches it asks the
     * scheduler to delay the next form instead of scheduling a new one.
     */
    @Override
    public void onBackPressed() {
        finishAllActivity();
        super.onBackPressed();
        if(!((NpsApplication) getApplicationContext()).isLaunchFromOtherApp()) {
            NpsScheduler.getInstance(getApplicationContext()).delaySchedule();
        }
    }

    /**
     * On Lollipop and later this also removes the task from recents; older versions only finish
     * this activity.
     */
    public void finishAllActivity() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    /**
     * Hides the soft keyboard from the feedback editor's window when the input method is accepting
     * text; pages 0 and 2 call it so the keyboard does not stay open from page 1.
     */
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(mFeedbackEditText != null && imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(mFeedbackEditText.getWindowToken(), 0);
        }
    }

    /**
     * Spinner adapter that inflates custom item and drop-down rows and highlights the selected
     * row; it holds the spinner so it can read the current selection.
     */
    public class ArrayAdapterSpn extends ArrayAdapter<CharSequence>
    {
        private LayoutInflater mLayInf;
        private Spinner mSpinner;

        public ArrayAdapterSpn(@NonNull Context context, int resource, @NonNull CharSequence[] objects, Spinner spinner) {
            super(context,resource,objects);
            mLayInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSpinner = spinner;
        }

        @Override
        public int getCount() {
            // Hides the last entry from the spinner: 5 supplied items show as 4, and an empty
            // array stays 0.
            int count = super.getCount();
            return count>0 ? count - 1 : count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored.
            View v = mLayInf.inflate(R.layout.default_spinner_item,parent,false);
            TextView tv = v.findViewById(R.id.text1);
            tv.setText(getItem(position).toString());

            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = mLayInf.inflate(R.layout.default_spinner_drop_down,parent,false);
            TextView tv = v.findViewById(R.id.textDropDown);
            tv.setText(getItem(position).toString());

            if(position == mSpinner.getSelectedItemPosition()) {
               // getColor resolves through the enclosing activity's context.
               v.setBackgroundColor(getColor(R.color.spinner_selected_color));
            }

            return v;
        }
    }

    /**
     * Request code shared by the permission check, the request and the result callback.
     */
    final int REQUEST_PERMISSION_PHONE = 101;

    /**
     * Below Android M permissions are granted at install, so true is returned. Request codes other
     * than REQUEST_PERMISSION_PHONE return false.
     */
    protected boolean getPermissionStatus(int requestType) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        boolean permissionStatus = false;
        switch (requestType) {

            case REQUEST_PERMISSION_PHONE:
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED)
                    permissionStatus = true;
                break;
        }

        return permissionStatus;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case REQUEST_PERMISSION_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "requestPhonePermission: success");
                } else {
                    Log.e(TAG, "requestPhonePermission: fail");
                }
            }
        }
    }

    /**
     * Checks the permission again before asking, so no system prompt appears when it is already
     * granted or on versions below M.
     */
    protected void requestPhonePermission(int requestType) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        switch (requestType) {
            case REQUEST_PERMISSION_PHONE:
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) !=
                        PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_PHONE);
                break;
        }

    }

}
