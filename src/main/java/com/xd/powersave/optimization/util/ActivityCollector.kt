package com.xd.powersave.optimization.util

import android.app.Activity

/**
 * The app's live activities, added in onCreate and removed in onDestroy, so all of them can be
 * closed at once.
 */
class ActivityCollector private constructor() {

    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /** Finishes every live activity, which closes the app's screens. */
    fun finishAll() {
        for (activity in ArrayList(activities)) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        activities.clear()
    }

    companion object {
        private val instance = ActivityCollector()

        fun getInstance(): ActivityCollector = instance
    }
}
