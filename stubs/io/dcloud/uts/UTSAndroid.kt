package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Stand-in for the uni-app runtime's Android bridge: the host's side sets the app context and the
 * page's activity, and hands each activity result to every callback registered with onAppActivityResult
 * and not yet removed with offAppActivityResult.
 */
object UTSAndroid {
    var appContext: Context? = null
    var uniActivity: Activity? = null
    private val resultCallbacks = java.util.concurrent.CopyOnWriteArrayList<(Int, Int, Intent?) -> Unit>()

    fun onAppActivityResult(callback: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        resultCallbacks.add(callback)
    }

    fun offAppActivityResult(callback: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        resultCallbacks.remove(callback)
    }

    /** The host's side: the page's activity received this result. */
    fun deliverActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (callback in resultCallbacks) callback(requestCode, resultCode, data)
    }
}
