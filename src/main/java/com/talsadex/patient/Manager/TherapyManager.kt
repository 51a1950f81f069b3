/*
 * Fetches exercise sets from the therapy API, caches them, and posts finished workouts back to it.
 * Both calls go through request, which builds the URL from a string resource, so context must be
 * set before the first call. getExerciseSet reuses the cached list until expireTherapyData clears
 * it, while createWorkoutForExerciseSet reports the API's error code to its listener from a
 * background thread.
 */
package com.talsadex.patient.Manager

import android.content.Context
import com.talsadex.patient.Model.*
import com.talsadex.patient.R
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

object TherapyManager {

    fun interface TherapyManagerListener { fun onComplete(e: IHHAPI_Error) }

    lateinit var context: Context
    fun getSharedInstance() = this
    private var exerciseSets: List<IHHAPI_ExerciseSet>? = null

    fun getExerciseSet(id: String?): IHHAPI_ExerciseSet? {
        // The fetch runs on its own thread, but join blocks the caller until it ends; a failed
        // fetch leaves the cache null, so the next call tries again.
        if (exerciseSets == null) thread {
            exerciseSets = runCatching {
                val sets = request("therapy", null).getJSONArray("exerciseSets")
                List(sets.length()) { IHHAPI_ExerciseSet(sets.getJSONObject(it)) }
            }.getOrNull()
        }.join()
        return exerciseSets?.find { it.objectId == id }
    }

    /** The listener gets the API's code, or -1 when it can't be reached. */
    fun createWorkoutForExerciseSet(set: IHHAPI_ExerciseSet?, workout: IHHAPI_Workout, listener: TherapyManagerListener) {
        thread {
            val code = runCatching { request("exerciseSets/${set?.objectId}/workouts", workout.toJson()).getInt("errorCode") }
            listener.onComplete(IHHAPI_Error(code.getOrDefault(-1)))
        }
    }

    fun expireTherapyData() {
        exerciseSets = null
    }

    private fun request(path: String, body: JSONObject?): JSONObject {
        val connection = URL(context.getString(R.string.therapy_api_url) + path).openConnection() as HttpURLConnection
        // Writing a body turns the request into a POST; without one it stays a GET.
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        return JSONObject(connection.inputStream.reader().readText())
    }
}
