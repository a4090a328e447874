/*
 * Gates debug output on the static ENABLE flag, which stays off until init(true). Tagged messages
 * go to the Android log at info level and untagged ones to standard output. Throwables are turned
 * into stack-trace text by Util.getStackTrace.
 */
package com.zalteno.util;

import android.util.Log;

public class DebugLogger {
    public static boolean ENABLE = false ;
    public static void init(boolean aValue){
        ENABLE = aValue ;
    }
    public static void println(String aStr){
        if ( ENABLE )
            System.out.println(aStr);
    }
    public static void println(String aTag , String aStr){
        if ( ENABLE )
            Log.i(aTag,aStr);
    }
    public static void println(String aTag , Throwable aThrowable) {
        if (ENABLE)
            Log.i(aTag, Util.getStackTrace(aThrowable));
    }
    public static void println(Throwable aThrowable){
        if ( ENABLE )
            System.out.println(Util.getStackTrace(aThrowable));
    }
}
