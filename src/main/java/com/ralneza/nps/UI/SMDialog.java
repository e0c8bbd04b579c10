/*
 * Base dialog that closes on back or on a tap outside it, and widens itself to 95% of the screen
 * when it is first created. The one-argument constructor applies the default dialog theme.
 */
package com.ralneza.nps.UI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ralneza.nps.R;
import com.ralneza.nps.Util.SizeUtil;

public class SMDialog extends Dialog {

    Context mContext;

    public SMDialog(Context context) {
        super(context, R.style.dialog_theme_base);
        init(context);
    }

    public SMDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initDialogWidth() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();

        // For example, a screen width of 1081 gives 1026.95, which the cast truncates to 1026
        // pixels.
        double dialogWindowWidth = SizeUtil.getScreenWidth(mContext)*0.95;
        layoutParams.width = (int) dialogWindowWidth;

        dialogWindow.setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs once, when the dialog is first shown.
        initDialogWidth();
    }
}
