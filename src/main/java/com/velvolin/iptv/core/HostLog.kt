package com.velvolin.iptv.core

import android.util.Log

/** Host and sync diagnostics, written to logcat under one tag. */
object HostLog {
    /**
     * One tag, so filtering logcat on it shows every host and sync line.
     */
    private const val TAG = "TREXHOST"

    fun note(msg: String) {
        Log.i(TAG, msg)
    }

    /** Short one-line form of an error for a log line. */
    fun err(e: Throwable): String = "${e.javaClass.simpleName}: ${e.message}"
}
