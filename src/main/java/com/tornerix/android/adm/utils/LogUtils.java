package com.tornerix.android.adm.utils;

import android.util.Log;

/**
 * Writes the SDK's messages to the Android log under one tag; a null message is logged as "null".
 */
public class LogUtils
{
    private static final String TAG = "KruxSDK";

    public static void i(String message)
    {
        Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message)
    {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message)
    {
        Log.e(TAG, String.valueOf(message));
    }
}
