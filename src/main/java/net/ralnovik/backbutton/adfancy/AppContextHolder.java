/*
 * Holds a process-wide concurrent map, and initContext, which calls getApplicationContext without
 * storing the result.
 */
package net.ralnovik.backbutton.adfancy;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class AppContextHolder {
    public static ConcurrentHashMap<String, Object> adsMap = new ConcurrentHashMap<String, Object>(5);
    public static void initContext(Context rawContext){
        rawContext.getApplicationContext();
    }
}
