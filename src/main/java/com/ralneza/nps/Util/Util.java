/*
 * Static helpers shared across the app. They look up installed packages and read system properties
 * through reflection on android.os.SystemProperties, format durations and timestamps, and parse a
 * rating record from a fixed directory. They also query accounts, connectivity, running processes
 * and phone state, copy an asset, scale a bitmap and show a simple dialog. isCNVersion relies on
 * getProperty, and both duration converters rely on timeFormat for two-digit padding. Many
 * failures are caught and logged, so callers get an empty string, null or a default object instead
 * of an exception.
 */
package com.ralneza.nps.Util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralneza.nps.InfoCollector.InfoCollector;
import com.ralneza.nps.R;
import com.ralneza.nps.data.PInfo;
import com.ralneza.nps.data.RatingData;
import com.ralneza.nps.debug.DBLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class Util {
    private final static String TAG = "Util";

    /**
     * Key of the model-number system property that isCNVersion reads through getProperty.
     */
    private final static String PERSIST_PRODUCT_MODEL_NUM = "ro.product.model.num";

    /**
     * Scans every installed package for one whose name equals pkgName and copies its label, name,
     * version name, version code and icon into a PInfo. When no package matches, the result is a
     * freshly constructed PInfo with its default fields, not null, so callers must check the
     * fields to detect absence.
     */
    public static PInfo GetAppByPkgName(Context context, String pkgName) {
        PInfo mPInfo = new PInfo();
        ArrayList<PInfo> res = new ArrayList<PInfo>();
        PInfo newInfo;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            // Only an exact match passes, because compareTo returns 0 only for equal strings.
            if (((p.packageName).contains(pkgName)) && ((p.packageName).compareTo(pkgName) == 0)) {
                newInfo = new PInfo();
                newInfo.appname = p.applicationInfo.loadLabel(pm).toString();
                DBLog.d(TAG, "appname = "+newInfo.appname);
                newInfo.pname = p.packageName;
                DBLog.d(TAG, "packageName = "+newInfo.pname);
                newInfo.versionName = p.versionName;
                DBLog.d(TAG, "versionName = "+newInfo.versionName);
                newInfo.versionCode = p.versionCode;
                DBLog.d(TAG, "versionCode = "+newInfo.versionCode);
                newInfo.icon = p.applicationInfo.loadIcon(pm);
                mPInfo = newInfo;
            }

        }
        return mPInfo;
    }

    /**
     * Returns the label of the first installed package whose name equals pkgName, or an empty
     * string when none does.
     */
    public static String GetAppName(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (p.packageName.equals(pkgName)) {
                return p.applicationInfo.loadLabel(pm).toString();
            }
        }
        return "";
    }

    /**
     * Calls the two-argument SystemProperties.get through reflection, so an unset property yields
     * InfoCollector.PARAMETER_NA. If the reflective call itself fails, the result stays an empty
     * string, which lets callers tell "unset" apart from "lookup failed".
     */
    public static String GetSystemProperty(String name) {
        String systemProValue ="";
        try{

           Class<?> spClz = Class.forName("android.os.SystemProperties");

           Method method = spClz.getMethod("get", new Class[]{String.class,String.class});
            systemProValue = (String) method.invoke(null, new Object[]{name,InfoCollector.PARAMETER_NA});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return systemProValue;
    }

    /**
     * Converts microseconds to "HH:MM:SS" by dividing down to whole seconds and splitting out
     * hours, minutes and seconds. For example, 3,723,000,000 µs gives 3723 s, then 1 h, 2 min and
     * 3 s, so the result is "01:02:03". Hours do not wrap at 24.
     */
    public static String converMicroToHour(long microSecond){
        int hours, minutes, second;
        int totalSecond = (int) (microSecond / 1000 /1000); // microSecond to second

        hours = totalSecond / 3600;
        // Subtracting the whole hours first leaves the seconds within the current hour, so minutes
        // always falls between 0 and 59.
        minutes = (totalSecond - hours*3600) / 60;
        second = totalSecond - hours*3600 - minutes*60;

        return timeFormat(hours) + ":" + timeFormat(minutes)+":" +timeFormat(second);
    }

    public static String converMillisToHour(long milliSecond){
        int hours, minutes, second;
        // Divided down to whole seconds before the int cast. For example, 3,723,000 ms gives
        // 3723 s, which formats as "01:02:03". Hours do not wrap at 24.
        int totalSecond = (int) (milliSecond / 1000); // milliSecond to second

        hours = totalSecond / 3600;
        minutes = (totalSecond - hours*3600) / 60;
        second = totalSecond - hours*3600 - minutes*60;

        return timeFormat(hours) + ":" + timeFormat(minutes)+":" +timeFormat(second);
    }

    /**
     * The argument is read as epoch milliseconds, since Date(long) expects milliseconds. The text
     * is formatted in the device's default time zone on a 24-hour clock.
     */
    public static String convertTimestampToDateFormat(long time)
    {
        String dateFormat = "";
        String _24HourSDF = "yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat _24HourSDF1 = new SimpleDateFormat(_24HourSDF);
        Date _24HourDt = new Date(time);
        dateFormat = _24HourSDF1.format(_24HourDt);

        return dateFormat;
    }

    /**
     * Pads values from 1 to 9 to two digits and turns 0 into "00". Values of 10 or more are
     * returned unchanged, so an hour count of 100 stays "100".
     */
    public static String timeFormat(int second){
        String strTime = "";

        if (second == 0)
            strTime = "00";
        else if (second < 10)
            strTime  = "0" + second;
        else if (second >= 10)
            strTime  = String.valueOf(second);

        return strTime;
    }


    /**
     * Field separator inside the rating file. String.split treats it as a regular expression, but
     * "@" carries no special meaning there.
     */
    private static String separateString = "@@@";
    /**
     * Directory that readRatingFromLocalStorage looks in. It is public and not final, so other
     * code can point the reader elsewhere.
     */
    public static String rateFilePath = "/data/data/com.fihtdc.customerfeedback/";

    /**
     * Returns null when the directory or the file <fileName>.txt is missing. Otherwise it returns
     * a RatingData filled from up to five separator-delimited fields, in the order rating,
     * thumbUp, title, comment and pkgName. Any field that is absent keeps its default value and
     * only a log line records the gap.
     */
    public static RatingData readRatingFromLocalStorage(String fileName){

        String filePath = rateFilePath;

        File rateDir = new File(filePath);
        if(!rateDir.exists()){
            return null;
        }

        filePath += fileName + ".txt";

        RatingData infos = new RatingData();
        File file = new File(filePath);
        if(!file.exists()){
            return null;
        }
        BufferedReader buffreader = null;
        String data = "";
        try {
            buffreader = new BufferedReader(new FileReader(file));
            String line;
            while( (line = buffreader.readLine()) != null){
                // Lines are joined without a newline, so a comment written across several lines
                // comes back as one run-on string.
                data += line;
            }
        } catch(FileNotFoundException e){
            DBLog.d(TAG , "FileNotFoundException("+filePath+") error for reading rating file...");
            e.printStackTrace();
        }catch (IOException e){
            DBLog.d(TAG , "IOException("+filePath+") error for reading rating file...");
            e.printStackTrace();
        } finally {
            if(buffreader != null){
                try {
                    buffreader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Parse whatever content was read, even after a read error
        String s[] = data.split(separateString);
        // split never returns an empty array or null elements, and an empty file gives [""].
        // parseFloat("") then throws, which is caught, so the rating keeps its default. For
        // example, "4.5@@@true@@@Nice@@@Works@@@pkg" yields a rating of 4.5, thumbUp true, title
        // "Nice", comment "Works" and pkgName "pkg".
        if(s.length >= 1 && s[0] != null) {
            try {
                infos.rating = Float.parseFloat(s[0]);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            DBLog.d(TAG, "Can't get rating scroe...");
        }

        DBLog.d(TAG, "infos size:" + String.valueOf(s.length));
        // split drops trailing empty fields, so a record ending in empty title or comment fields
        // reaches these length checks as shorter. Boolean.parseBoolean gives true only for "true",
        // ignoring case, and false for anything else.
        if(s.length >= 2 && s[1] != null) {
            infos.thumbUp = Boolean.parseBoolean(s[1]);
        }else{
            DBLog.d(TAG, "Can't get thumbup status...");
        }
        if(s.length >= 3 && s[2] != null){
            infos.title = s[2];
        }else{
            DBLog.d(TAG, "Can't get title...");
        }
        if(s.length >= 4 && s[3] != null){
            infos.comment = s[3];
        }else{
            DBLog.d(TAG, "Can't get comment...");
        }
        if(s.length >= 5 && s[4] != null){
            infos.pkgName = s[4];
        }else{
            DBLog.d(TAG, "Can't get package name...");
        }
        return infos;
    }

    /**
     * Deletes filePath and a companion file with ".jpg" appended. This happens only when filePath
     * contains the absolute path of the app's internal files directory; any other path is left
     * untouched. Deletion results are not checked, and exceptions are only printed.
     */
    public static void delete_screenshotfile(String filePath, Context context){
        try {
            File f = new File(new ContextWrapper(context).getFilesDir().getAbsolutePath());
            if(filePath.contains(f.getAbsolutePath())) {

                File file = new File(filePath);
                if(file.exists()) file.delete();
                File file_nomark = new File(filePath + ".jpg");
                if(file_nomark.exists()) file_nomark.delete();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports true when the model-number property starts with any of the listed prefixes or ends
     * with any of the listed suffixes, or when the isCnVersion boolean resource is set. If
     * getProperty fails, it returns an empty string, every prefix and suffix test is false, and
     * only the resource decides.
     */
    public static boolean isCNVersion(Context context){
        String sysModelNum = Util.getProperty(context, PERSIST_PRODUCT_MODEL_NUM);
        Log.d(TAG, "isCNVersion: modelNum:"+sysModelNum);
        boolean isCN = (sysModelNum.startsWith("10") || sysModelNum.startsWith("0S") ||
                sysModelNum.startsWith("12") || sysModelNum.startsWith("13"));
        if(sysModelNum.startsWith("1B")){
            isCN = true;
        }

        if(sysModelNum.endsWith("0A") || sysModelNum.endsWith("0C") || sysModelNum.endsWith("CN")){
            isCN = true;
        }
        // The resource flag can only turn the result to true, never back to false.
        isCN = isCN || context.getResources().getBoolean(R.bool.isCnVersion);
        Log.d(TAG, "isCN: "+context.getResources().getBoolean(R.bool.isCnVersion));
        return isCN;
    }

    /**
     * Reads a system property through the one-argument SystemProperties.get, loaded through the
     * context's class loader. The receiver passed to invoke is ignored because get is static. Any
     * failure is logged and yields an empty string.
     */
    public static String getProperty(Context context, String key){
        String value = "";
        try {
            Class<?> classType = context.getClassLoader().loadClass("android.os.SystemProperties");
            java.lang.reflect.Method method = classType.getMethod("get", new Class[]{String.class});
            value = (String)method.invoke(classType, new Object[]{key});
        }
        catch (Exception e) {
            Log.e(Util.TAG, "Can't get SystemProperty with " + e);
        }

        Log.i(Util.TAG, "Try to get SystemProperty : " + value);
        return value;
    }

    public static boolean isFinishSetupWizard(Context context){
        int isFinishSetup = Settings.System.getInt(context.getContentResolver(),
                "setupwizard_use_network", 0);
        // Only this second read decides the result. It returns true only when DEVICE_PROVISIONED
        // equals 1, and a missing setting defaults to 0, giving false.
        isFinishSetup = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0);
        boolean isEnableSetup = false;
        Log.d(TAG, "device_provisioned: "+isFinishSetup);
        isEnableSetup = isFinishSetup == 1;
        return isEnableSetup;
    }
    /**
     * A network that is still connecting counts as online. A null active network, meaning none at
     * all, gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean online = (netInfo != null && netInfo.isConnectedOrConnecting());
        Log.d(TAG, "isOnline:"+online);
        return online;
    }

    /**
     * Builds a list with props first, then appends each device account name not already present,
     * keeping the original order. For example, props "a@x" with accounts a@x, b@y, b@y gives [a@x,
     * b@y]. Unlike getEmailSet, names without "@" are kept.
     */
    public static String[] getEmailList(String props, Context context){
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccounts();
        ArrayList<String> emailList = new ArrayList<String>();
        emailList.add(props);
        if(accounts.length > 0) {
            for (int i = 0; i < accounts.length; i++) {
                Account account = accounts[i];
                boolean isSameAccount = false;
                for (int j = 0; j < emailList.size(); j++) {
                    if (emailList.get(j).equals(account.name)) {
                        isSameAccount = true;
                    }
                }
                if (!isSameAccount) {
                    emailList.add(account.name);
                }
            }
        }
        // Copies the list into an array of the same size and order.
        String emailFilteredList[] = new String[emailList.size()];

        for(int j =0; j< emailList.size();j++){
            emailFilteredList[j] = emailList.get(j);

        }

        return emailFilteredList;
    }


    /**
     * Collects the distinct names of device accounts that contain "@", skipping null accounts and
     * null names. The returned set keeps no order.
     */
    public static HashSet<String> getEmailSet(Context context){

        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccounts();


        HashSet<String> emailSet = new HashSet<String>();

        for(Account account : accounts){
            if(account != null && account.name != null && account.name.contains("@")){
                emailSet.add(account.name);

            }
        }
        return emailSet;
    }


    /**
     * Returns the name of the first account chosen by getAccount, or null when there is none.
     */
    public static String getEmail(Context context){
        AccountManager manager = AccountManager.get(context);
        Account account = getAccount(manager);

        if (account == null) {
            return null;
        } else {
            return account.name;
        }
    }

    /**
     * Picks the first account of type "com.google" that AccountManager returns, or null when that
     * type has no accounts.
     */
    public static Account getAccount(AccountManager manager) {
        Account[] accounts = manager.getAccountsByType("com.google");
        Account account;
        if (accounts.length > 0) {
            account = accounts[0];
        } else {
            account = null;
        }
        return account;
    }

    /**
     * Streams the asset srcName into dstPath/srcName in 1 KB chunks, overwriting any existing
     * file. The directory dstPath must already exist. Errors are only logged, so a failed copy can
     * leave a partial file behind.
     */
    public static void copyFileFromResource(Context context, String srcName,
                                            String dstPath) {
        AssetManager mngr = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = mngr.open(srcName);
            String outPath = dstPath + "/" + srcName;
            out = new FileOutputStream(outPath);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
            Log.d(TAG, "Copy success");
        } catch (Exception e) {
            Log.d(TAG, "Copy error" + e.getMessage());
        } finally {
            if(in != null){
                try{
                    in.close();
                }catch(IOException e){
                    Log.d(TAG, "Exception while closing input stream", e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.d(TAG, "Exception while closing output stream", e);
                }
            }
        }
    }

    /**
     * Scales the bitmap to newHeight density-independent pixels while keeping its aspect ratio.
     * For example, with density 2, newHeight 100 becomes 200 px, and a 600×400 bitmap becomes
     * 600×200/400 = 300 px wide. A new bitmap is returned, with bilinear filtering applied.
     */
    public static Bitmap scaleDownBitmap(Bitmap bitmap, int newHeight, Context context) {
        final float densityMultiplier = context.getResources().getDisplayMetrics().density;
        int scaledHeight = (int) (newHeight*densityMultiplier);
        int newWidth = (int) ((double) (bitmap.getWidth() * scaledHeight) / bitmap.getHeight());
        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, scaledHeight, true);
        Log.d(TAG, "scaleDownBitmap:"+newHeight);
        return bitmap;
    }

    /**
     * On Lollipop and later, the result is false only when some process with foreground importance
     * lists this app's package. On older releases it compares the package of the most recent
     * task's top activity with this app's package.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            isInBackground = true;
            for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for(String activeProcess : processInfo.pkgList) {
                        if(activeProcess.equals(context.getPackageName())) {
                            isInBackground=false;
                        }
                    }
                }
            }


        }else{
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            isInBackground  = !taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName());
        }
        return isInBackground ;
    }

    /**
     * Returns the names of all running app processes, each followed by a newline.
     */
    public static String getSystemInfo(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        String buffer = "";

        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> l = procs.iterator();

        while (l.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = l.next();
            buffer += info.processName + "\n";
        }

        return buffer;
    }

    /**
     * Returns the class name of the top activity in the most recent task. Any exception, such as
     * an empty task list, gives an empty string.
     */
    public static String getTopActivity(Context context){
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            Log.d(TAG, "CURRENT Activity ::" + taskInfo.get(0).topActivity.getClassName());
            String packageName = taskInfo.get(0).topActivity.getPackageName();
            Log.d(TAG, "packageName:" + packageName);
            return taskInfo.get(0).topActivity.getClassName();
        }catch (Exception ignored){

        }

        return "";
    }

    /**
     * Only checks whether READ_PHONE_STATE is already granted and never prompts the user. It
     * always returns false below Android M.
     */
    public static boolean requestReadPhonePermission(Context context) {
        boolean rte = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Phone state permission given
                rte = true;
            }
        }
        return rte;
    }

    /**
     * Shows a cancelable dialog whose OK button has an empty listener, so tapping it only
     * dismisses the dialog.
     */
    public static void msbox(String tit, String msg, Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(tit);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        builder.create().show();

    }

    public static boolean isValidURL(String url) {
        URL u = null;

        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            return false;
        }

        try {
            u.toURI();
        } catch (URISyntaxException e) {
            return false;
        }

        return true;
    }

    /**
     * Returns a list holding either the line-1 number or nothing. It is empty when that number is
     * null or blank after trimming.
     */
    public static ArrayList<String> getDevicePhoneNumber(Context context){
        TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceNumber = tMgr.getLine1Number();

        ArrayList devicePhoneList = new ArrayList<String>();

        if( deviceNumber != null && (!deviceNumber.trim().equalsIgnoreCase("")))
        {
            devicePhoneList.add(deviceNumber);
        }

        return devicePhoneList;
    }
}
