/*
 * Writes messages to Android's log under one fixed tag. VERBOSE ignores its tag and level
 * arguments, and ERROR uses the level only to decide whether to log at all.
 */
package in.garrolia.tier3app.util;

import android.content.Context;
import android.util.Log;

/**
 * Logging
 */
public class Logging
{
    static Context mContext;

    public static void setContext(Context context)
    {
        mContext = context;
    }

    public static void VERBOSE(String tag, int level, String msg)
    {
    	Log.v("MobileTraveller", msg);
    }
    
    public static void VERBOSE(String tag, int level, int msg)
    {
    	Log.v("MobileTraveller", ""+msg);
    }
    
    public static void VERBOSE(String tag, int level, long msg)
    {
    	Log.v("MobileTraveller", ""+msg);
    }

    public static void ERROR(String tag, int level, String msg)
    {

        String apiUrl = "http://live-api.example/API/TravelService.svc";

        // On a live endpoint, level 0 errors are not logged
        if (!apiUrl.contains("live") || level != 0) {

            Log.e("MobileTraveller", msg);
        }
    }

}
