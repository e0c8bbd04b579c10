/*
 * Subclasses supply the content view and the maximum scroll height. The setters record button text
 * and listeners, and build() assembles a new SMDialog from them at that moment. Setters must
 * therefore be called before build, and the button getters return null until build runs. Each
 * build makes a fresh dialog and replaces the one getDialog returns.
 */
package com.ralneza.nps.UI;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Builds an SMDialog from the content the subclass gives, in a view that scrolls once it is
 * higher than onGetScrollHeight(), above a negative and a positive button.
 */
public abstract class SMDialogBuilder {
    private Context mContext;
    private SMDialog mDialog;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private CharSequence mPositiveText;
    private CharSequence mNegativeText;
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;

    public SMDialogBuilder(Context context) {
        mContext = context;
    }

    /**
     * Called once per build with the new dialog, before the dialog has its content view.
     */
    public abstract View onBuildContent(SMDialog smDialog);

    /**
     * Read on every measure pass in pixels, so it may depend on the current screen size.
     */
    public abstract int onGetScrollHeight();

    public SMDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    public SMDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        return this;
    }

    public SMDialog build() {
        mDialog = new SMDialog(mContext);
        ScrollView scrollView = new ScrollView(mContext) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // AT_MOST caps the height but lets shorter content keep its own. Content 900 px
                // high with a limit of 600 measures 600 and scrolls, while 400 px content measures
                // 400.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(onGetScrollHeight(), MeasureSpec.AT_MOST));
            }
        };
        scrollView.addView(onBuildContent(mDialog));

        LinearLayout buttons = new LinearLayout(mContext);
        mNegativeButton = createButton(mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
        mPositiveButton = createButton(mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
        // Width 0 with weight 1 on both buttons splits the row evenly, with the negative button
        // first and the positive second.
        buttons.addView(mNegativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mPositiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(scrollView);
        root.addView(buttons);
        mDialog.setContentView(root);
        return mDialog;
    }

    private Button createButton(CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // No dismiss happens here, so the listener must close the dialog itself; a
                    // null listener leaves the click with no effect.
                    listener.onClick(mDialog, which);
                }
            }
        });
        return button;
    }

    public Button getPositiveButton() {
        return mPositiveButton;
    }

    public Button getNegativeButton() {
        return mNegativeButton;
    }

    public SMDialog getDialog() {
        return mDialog;
    }
}
