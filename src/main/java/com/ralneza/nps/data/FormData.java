/*
 * Plain holder for four form-related strings, each starting empty rather than null.
 */
package com.ralneza.nps.data;

public class FormData {
  public String url = "";
  public String submitDeviceInfoURL = "";
  public String formID = "";
  public String token = "";
}
