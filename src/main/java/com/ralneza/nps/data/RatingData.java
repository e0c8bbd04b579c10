/*
 * Holds one rating entry and converts its rating and comment into a string map.
 */
package com.ralneza.nps.data;

import android.content.Context;

import com.ralneza.nps.R;
import com.ralneza.nps.Util.AndroidContext;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RatingData {
    public String title = "";
    public String comment = "";
	public String pkgName = "";
	public float rating;
    public boolean thumbUp = false;
    public String RATING_KEY = "RATING_KEY";
    public String COMMENT_KEY = "COMMENT_KEY";

    public Date dueTime;

    private Context mContext;
    /**
     * Reads the Context from the AndroidContext singleton, so that must be set before any
     * RatingData is built; the rating starts at the integer resource value.
     */
    public RatingData() {
        mContext = AndroidContext.instance().get();
        rating = mContext.getResources().getInteger(R.integer.NPS_DEFAULT_SEEKBAR_RATTING_INDEX);
    }

    /**
     * Only rating and comment go into the map, under the keys held in the instance fields; a float
     * rating of 7 becomes "7.0", and a null comment becomes "null" through String.valueOf.
     */
    public Map<String, String> getJson () {
        Map<String, String> map = new HashMap<String, String>();
        map.put(RATING_KEY, String.valueOf(rating));
        map.put(COMMENT_KEY, String.valueOf(comment));
        return map;
    }
}
