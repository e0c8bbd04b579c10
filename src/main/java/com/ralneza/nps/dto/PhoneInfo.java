/*
 * Collects device identifiers and locale fields as strings and renders them as one readable line;
 * every field starts as InfoCollector.PARAMETER_NA until a caller assigns it.
 */
package com.ralneza.nps.dto;

import com.ralneza.nps.InfoCollector.InfoCollector;

public class PhoneInfo {
  /**
   * Copied from InfoCollector when the class initializes, so each new instance's fields start with
   * that value.
   */
  public static String PARAMETER_NA = InfoCollector.PARAMETER_NA;
  public String DEVICEID = PARAMETER_NA;
  public String IMEI = PARAMETER_NA;
  public String PSN = PARAMETER_NA;
  public String MCC = PARAMETER_NA;
  public String Country = PARAMETER_NA;
  public String CountryCode = PARAMETER_NA;
  public String Language = PARAMETER_NA;
  public String AndroidReleaseVer = PARAMETER_NA;
  public String Version = PARAMETER_NA;
  
  public PhoneInfo(){};
  
  @Override
  public String toString() {
    String ret = "";

    // The keys and values arrays are matched by index, so a new field needs an entry at the same
    // position in both.
    String keys[] = {
        "IMEI",
        "MCC",
        "AndroidReleaseVer",
        "Language",
        "DEVICEID",
        "PSN", 
        "MCC", 
        "Version",
        "Country",
        "CountryCode"
    };

    String values[] = {
        IMEI,
        MCC,
        AndroidReleaseVer,
        Language,
        DEVICEID,
        PSN,
        MCC,
        Version,
        Country,
        CountryCode
    };

    // Each pair ends with ", ", so the result keeps a trailing separator, as in "IMEI:x, MCC:y, …,
    // CountryCode:z, ".
    for (int i = 0; i < keys.length; i ++) {
      ret += (keys[i] + ":" + values[i] + ", ");
    }

    return ret;
  }
}
