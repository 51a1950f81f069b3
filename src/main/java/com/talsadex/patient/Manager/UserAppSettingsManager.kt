/*
 * Adds a finished exercise set's id to a string set kept in private shared preferences; context
 * must be set first.
 */
package com.talsadex.patient.Manager

import android.content.Context

object UserAppSettingsManager {

    lateinit var context: Context
    fun getSharedInstance() = this

    fun addExerciseSetCompleted(objectId: String?) {
        val preferences = context.getSharedPreferences("user_app_settings", Context.MODE_PRIVATE)
        // A null id adds nothing, and a repeated id leaves the set unchanged.
        val completed = preferences.getStringSet("completed_exercise_sets", emptySet())!! + listOfNotNull(objectId)
        preferences.edit().putStringSet("completed_exercise_sets", completed).apply()
    }
}
