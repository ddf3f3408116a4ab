package com.pelsavex.network.wire.base

import android.app.Activity
import kotlin.system.exitProcess

/**
 * Keeps the app's open activities (BaseActivity adds and removes them) so the app can close them
 * all at once.
 */
class ActivityManager private constructor() {
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Finishes every open activity; unless [isBackground], the process is ended as well.
     */
    fun AppExit(isBackground: Boolean) {
        ArrayList(activities).forEach { it.finish() }
        activities.clear()
        if (!isBackground) exitProcess(0)
    }

    companion object {
        private val appManager = ActivityManager()

        fun getAppManager(): ActivityManager = appManager
    }
}
