/*
 * Wraps android.util.Log so that each method prints only when debugMode equals its own level, and
 * skips any call with a null tag or message.
 */
package com.ralneza.nps.debug;

public class DBLog {
	private static final int debugMode_VERBOSE = 1;
	private static final int debugMode_DEBUG = 2;
	private static final int debugMode_ERROR= 3;
	
	
	/**
	 * The level checks are equality tests, not thresholds, so with DEBUG selected only d() writes
	 * and v() and e() stay silent.
	 */
	private static int debugMode = debugMode_DEBUG;
	
	public static void d(String tag, String message)
	{
		if(debugMode == debugMode_DEBUG)
		{
			if(tag != null && message != null)
				android.util.Log.d(tag, message);
		}
	}
	public static void e(String tag, String message){
		if(debugMode == debugMode_ERROR)
		{
			if(tag != null && message != null)
				android.util.Log.e(tag, message);
		}
	}
	
	public static void v(String tag, String message)
	{
		if(debugMode == debugMode_VERBOSE)
		{
			if(tag != null && message != null)
				android.util.Log.v(tag, message);
		}
	} 
	
	
	
}
