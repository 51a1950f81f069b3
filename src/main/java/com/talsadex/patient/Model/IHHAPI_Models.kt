/*
 * Wraps the therapy API's JSON: an exercise set with its id, exercises and optional current
 * workout, and a workout whose finish time travels as epoch milliseconds.
 */
package com.talsadex.patient.Model

import org.json.JSONObject
import java.util.Date

class IHHAPI_ExerciseSet(json: JSONObject) {
    val objectId: String = json.getString("objectId")
    val exercises = json.getJSONArray("exercises").let { a -> List(a.length()) { IHHAPI_Exercise(a.getJSONObject(it)) } }
    val currentWorkout = json.optJSONObject("currentWorkout")?.let { IHHAPI_Workout(it) }
}

class IHHAPI_Exercise(json: JSONObject) {
    val feedbackData: String = json.optString("feedbackData")
}

class IHHAPI_Workout() {
    var finished: Date? = null

    constructor(json: JSONObject) : this() {
        if (json.has("finished")) finished = Date(json.getLong("finished"))
    }

    /**
     * A null finish time leaves the key out, since JSONObject.put removes a key given null.
     */
    fun toJson(): JSONObject = JSONObject().put("finished", finished?.time)
}

class IHHAPI_Error(val errorCode: Int)
