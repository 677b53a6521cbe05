/*
 * Logging helpers that write output only when the app is debuggable, checked on each call from the
 * ApplicationInfo flags, so in a release build every method does nothing. debug, info and error go
 * to Log under a tag, print goes to standard output, and logException prints a stack trace.
 */
package com.learn.toppr.k;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public  class DebugLog {

    public static void debug (Context c,String tag,String txt){
        if((c.getApplicationInfo().flags &  ApplicationInfo.FLAG_DEBUGGABLE)!=0){
            Log.d(tag,txt);
        }

    }

    public static void info (Context c,String tag,String txt){
        if((c.getApplicationInfo().flags &  ApplicationInfo.FLAG_DEBUGGABLE)!=0){
            Log.i(tag,txt);
        }

    }
    public static void error (Context c,String tag,String txt){
        if((c.getApplicationInfo().flags &  ApplicationInfo.FLAG_DEBUGGABLE)!=0){
            Log.e(tag,txt);
        }

    }

    /**
     * println uses the object's toString; a null argument prints "null".
     */
    public static void print (Context c,Object txt){
        if((c.getApplicationInfo().flags &  ApplicationInfo.FLAG_DEBUGGABLE)!=0){
            System.out.println(txt);
        }

    }

    public static void logException (Context c,Exception e){
        if((c.getApplicationInfo().flags &  ApplicationInfo.FLAG_DEBUGGABLE)!=0){
            ThrowableExtension.printStackTrace(e);
        }

    }
}
