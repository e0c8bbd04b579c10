/*
 * Mutable record of one app's name, package, version, rating and thumb-up flag; strings start
 * empty, the icon starts null.
 */
package com.ralneza.nps.data;

import android.graphics.drawable.Drawable;

public class PInfo {
  public String appname = "";
  public String pname = "";
  public String versionName = "";
  public int versionCode = 0;
  public float rating = 0;
  public Drawable icon;
  public boolean thumbUp = false;
}
