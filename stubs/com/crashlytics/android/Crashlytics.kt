// Stand-in for Crashlytics (crash reporting), which no registry here serves: writes the error to the log.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    fun logException(e: Throwable) {
        Log.e("Crashlytics", e.message, e)
    }
}
