/*
 * Collects device and app details into a PhoneInfo: locale language and country, network MCC and
 * country ISO, an IMEI-style identifier, a firmware version parsed from /proc/fver, the hardware
 * serial, the Android release and this app's version name. getPhoneInfo drives the work and calls
 * CheckDualSIM, ReadInfoFromFver and getPSN in turn. These share the TelephonyManager set up in
 * the constructor and the mCouldReadPhoneState flag, which getPhoneInfo recomputes from the
 * READ_PHONE_STATE grant first. ReadInfoFromFver hands its result back through the mVersion field,
 * not its return value.
 */
package com.ralneza.nps.InfoCollector;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralneza.nps.Util.Constants;
import com.ralneza.nps.Util.Log.Log;
import com.ralneza.nps.Util.Util;
import com.ralneza.nps.dto.PhoneInfo;
import com.fihtdc.telephony.TelephonyManagerFihAdaptorDual;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class InfoCollector {
	/**
	 * Compared against system property values and stored as the IMEI when none is found; it is
	 * public, static and not final.
	 */
	public static String PARAMETER_NA         = "N/A";
    private String tag                        = Constants.TAG_PREFIX + InfoCollector.class.getSimpleName();
	private TelephonyManager telephonyManager = null;
    private String mVersion                   = "";
    private Context mContext;
    /**
     * Gates every getDeviceId call; the constructor sets it, but getPhoneInfo overwrites it from
     * the live permission check on each call.
     */
    private boolean mCouldReadPhoneState      = false;

	public InfoCollector(Context inContext,boolean couldReadPhoneState){
		 mContext = inContext;
		 telephonyManager = (TelephonyManager)inContext.getSystemService(Context.TELEPHONY_SERVICE);
		 mCouldReadPhoneState = couldReadPhoneState;
	}
	
	
	/**
	 * Returns true only when the API level is at least M and getPhoneCount reports more than one
	 * slot. Any exception, including one from the logged getDeviceId calls, yields false.
	 */
	public boolean CheckDualSIM(){
        int simCount;
		try {
			// getPhoneCount only exists from API 23, so older devices are treated as single-SIM
			// without asking.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				return false;
			simCount = telephonyManager.getPhoneCount();
			Log.d(tag, "Single or Dula Sim "+telephonyManager.getPhoneCount());
			if(mCouldReadPhoneState) {
				Log.printPrivacyLog(tag, "Single 1 :" + telephonyManager.getDeviceId(0));
				if (simCount > 1)
					Log.printPrivacyLog(tag, "Single 2 :" + telephonyManager.getDeviceId(1));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
            return  false;
		}
        return simCount > 1;
    }
	
	/**
	 * Parses the first line, e.g. "MLF,AB-12-CD-EF-GH.x": the comma is at 3 and the dashes at 6,
	 * 9, 12 and 15, with a dot at 18, so mVersion becomes "12". Returns false unless four dashes
	 * follow the comma and a dot follows the fourth. If there is no comma, idx1 is -1 and the dash
	 * search starts at 0.
	 */
	public boolean ReadInfoFromFver()
	{
		BufferedReader input = null;
		String strMlf = null;
		
		try{
			input = new BufferedReader(new FileReader("/proc/fver"), 256);
			
			// The version is the field between the first and second "-" after the first ","
			strMlf = input.readLine();
			// The prefix check ignores case, so "mlf" is accepted too. An empty file reads as null.
			if(strMlf == null || !strMlf.toUpperCase().startsWith("MLF"))
			{
				Log.i(tag, "[DeviceInfo] Wrong strMlf format: " + strMlf);
				return false;
			}
			
			int idx1 = strMlf.indexOf(",", 0);
			int idx2 = strMlf.indexOf("-", idx1+1);
			if(idx2 == -1)
				return false;
			int idx3 = strMlf.indexOf("-", idx2+1);
			if(idx3 == -1)
				return false;
			int idx4 = strMlf.indexOf("-", idx3+1);
			if(idx4 == -1)
				return false;
			int idx5 = strMlf.indexOf("-", idx4+1);
			if(idx5 == -1)
				return false;
			int idx6 = strMlf.indexOf(".", idx5+1);
			if(idx6 == -1)
				return false;

            String strVersion = strMlf.substring(idx2+1, idx3);
            mVersion = strVersion;
            Log.d(tag,"ReadInfoFromFver()strVersion:"+strVersion);
            return true;
		} catch (IOException ignored) {
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}
		}
		return false;
		
	}
	
	
	
	/**
	 * From O on, Build.getSerial needs READ_PHONE_STATE, so an empty string is returned without
	 * it. Earlier releases read the Build.SERIAL field.
	 */
	public String getPSN(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return "";
			}
			return Build.getSerial();
		}else{
			return Build.SERIAL;
		}
	}

	public PhoneInfo getPhoneInfo(){
		PhoneInfo phoneInfo = new PhoneInfo();
		phoneInfo.Language = Locale.getDefault().getLanguage();
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
			mCouldReadPhoneState = false;
		}else{
			mCouldReadPhoneState = true;
		}

		Log.d(tag,"mCouldReadPhoneState:"+mCouldReadPhoneState);
		String networkOperator = this.telephonyManager.getNetworkOperator();
		if (networkOperator != null) {
			try {
				// A network operator shorter than three characters throws here; the catch logs it
				// and leaves MCC unset.
				phoneInfo.MCC = networkOperator.substring(0, 3);
			} catch (Exception e) {
			    Log.e(tag, "networkOperator error " + networkOperator);				
			}
		}
		
        // Both branches prefer the persist.radio.imei property. They fall back to the telephony
        // device ID only when it and persist.radio.meid both equal PARAMETER_NA.
        boolean bDualSIMCardModel = CheckDualSIM();
        if (bDualSIMCardModel){
                try {
                	String imei = Util.GetSystemProperty("persist.radio.imei");
					if (imei.equals(PARAMETER_NA) && Util.GetSystemProperty("persist.radio.meid").equals(PARAMETER_NA)){
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							// Below M, slot 0's ID comes from the dual-SIM adaptor with no
							// permission check. From M on it is read only when permitted.
							phoneInfo.IMEI = TelephonyManagerFihAdaptorDual.getDefault().getDeviceId(0);
						}else{
							if(mCouldReadPhoneState)
                        	   	phoneInfo.IMEI = this.telephonyManager.getDeviceId(0);
						}
						Log.e(tag, "dualSIM null");
					}else{
                		phoneInfo.IMEI = Util.GetSystemProperty("persist.radio.imei");
                		Log.printPrivacyLog(tag, "telephonyManager.getNetworkOperator(0): " + phoneInfo.IMEI);
					 }
                }catch (Exception e) { 					
                	 // If reading the properties or the adaptor throws, the default-slot device ID
                	 // is used when permitted.
                	 if(mCouldReadPhoneState) {
						 phoneInfo.IMEI = this.telephonyManager.getDeviceId();
						 Log.printPrivacyLog(tag, "telephonyManager.getNetworkOperator(): " + this.telephonyManager.getDeviceId());
					 }else{
						 Log.i(tag, "no permission");
					 }
                }
        }else{
        		try {
        			String imei = Util.GetSystemProperty("persist.radio.imei");
					if (imei.equals(PARAMETER_NA) && Util.GetSystemProperty("persist.radio.meid").equals(PARAMETER_NA)){
						if(mCouldReadPhoneState){
                                phoneInfo.IMEI = this.telephonyManager.getDeviceId();
                                Log.printPrivacyLog(tag, "telephonyManager.getNetworkOperator(): " + this.telephonyManager.getNetworkOperator());
                        }
					}else{
                        phoneInfo.IMEI = Util.GetSystemProperty("persist.radio.imei");
                        Log.printPrivacyLog(tag, "telephonyManager.getNetworkOperator(): " + phoneInfo.IMEI);
					}
                }catch (Exception e) { 					
                	 if(mCouldReadPhoneState) {
						 phoneInfo.IMEI = this.telephonyManager.getDeviceId();
						 Log.i(tag, "telephonyManager.getNetworkOperator(): " + this.telephonyManager.getNetworkOperator());
					 }
                }
        }
				
		// A null or empty IMEI becomes PARAMETER_NA; one that already equals it is only logged.
		if(!TextUtils.isEmpty(phoneInfo.IMEI)) {
			if (phoneInfo.IMEI.equals(PARAMETER_NA)){
				Log.e(tag, "getPhoneInfo: IMEI is NA!!");
			}
		}else{
			Log.e(tag, "getPhoneInfo: IMEI is null!!");
			phoneInfo.IMEI = PARAMETER_NA;
        }

        boolean versionInfo = ReadInfoFromFver();
        if(versionInfo){
            // Version is set from the firmware line only when parsing succeeded.
            phoneInfo.Version = mVersion;
        }

        // Both fields take the serial from getPSN, so both are empty when the permission is
        // missing on O and later.
        phoneInfo.PSN =getPSN();
        phoneInfo.DEVICEID = getPSN();
		phoneInfo.AndroidReleaseVer = Util.GetSystemProperty("ro.build.version.release");

		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String appVersion = packageInfo.versionName;
		if (!TextUtils.isEmpty(appVersion))
		{
			// A non-empty app version name replaces any firmware version set above.
			phoneInfo.Version = appVersion;
		}

		String country = Locale.getDefault().getCountry();
		if (!TextUtils.isEmpty(country))
		{
			phoneInfo.Country = country;
		}

		TelephonyManager teleMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// This is the ISO code of the registered network, not of the SIM. CountryCode keeps its
		// default when the code is empty.
		String simCountryISO = teleMgr.getNetworkCountryIso();
		if (!TextUtils.isEmpty(simCountryISO))
		{
			phoneInfo.CountryCode =simCountryISO;
		}
		
		Log.printPrivacyLog(tag,"getPhoneInfo: "+phoneInfo.toString());
		return phoneInfo;
	}
}
