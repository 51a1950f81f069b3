/*
 * Shows a scheduling web page for one exercise set, then records a finished workout for that set
 * once the user confirms. onCreate reads the exercise_set_id extra, fetches the set from
 * TherapyManager, clears web storage and loads a URL built from the first exercise's feedbackData,
 * with a frame animation shown until the page finishes or fails. The Done menu item and the back
 * button each open a confirmation dialog: Yes on Done runs didScheduleAppointment, and Yes on back
 * closes without saving. didScheduleAppointment stamps the workout, shows a progress dialog and,
 * after the manager's callback, waits 1.5 seconds on the main thread before reporting the result
 * or finishing.
 */
package com.talsadex.patient.UI.Activities

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.DialogInterface
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.talsadex.patient.Manager.TherapyManager
import com.talsadex.patient.Manager.UserAppSettingsManager
import com.talsadex.patient.Model.IHHAPI_ExerciseSet
import com.talsadex.patient.Model.IHHAPI_Workout
import com.talsadex.patient.R
import com.talsadex.patient.UI.CustomViews.CustomProgressDialog
import com.talsadex.patient.Utility.Common
import kotlinx.android.synthetic.main.activity_schedule_web_view.*
import java.util.Date

class ScheduleWebViewActivity : IHH_BaseActivity() {

    /**
     * Stays null when the activity is started without extras; exerciseSet is then null too, so no
     * page loads and confirming Done does nothing.
     */
    private var exerciseSetId: String? = null
    private var exerciseSet: IHHAPI_ExerciseSet? = null
    /**
     * Assigned in showProgressBar, which loadWebView calls before it attaches the client, so the
     * client's callbacks find it set.
     */
    private lateinit var loadingAnimation: AnimationDrawable
    private lateinit var finishProgressDialog: CustomProgressDialog
    /**
     * Bound to the main looper, so the delayed block in didScheduleAppointment runs on the UI
     * thread whatever thread the TherapyManager listener is called on.
     */
    val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule_web_view)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.schedule_appointment_title)
        }
        val bundle = intent.extras
        if (bundle != null) {
            exerciseSetId = bundle.getString("exercise_set_id")
            exerciseSet =
                TherapyManager.getSharedInstance().getExerciseSet(exerciseSetId)
        }
        finishProgressDialog =
            CustomProgressDialog.init(this, "Please wait...")
        // Deletes data held through the Web Storage APIs, so the page (DOM storage is enabled
        // below) starts without state from an earlier visit.
        WebStorage.getInstance().deleteAllData()

        loadWebView()
    }

    private fun loadWebView() {

        showProgressBar()
        val webSettings: WebSettings = cogsworth_webview.settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = true
        webSettings.domStorageEnabled = true
        webSettings.setSupportZoom(true)

        cogsworth_webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                dismissProgressBar()
            }

            @SuppressLint("NewApi")
            @Suppress("DEPRECATION")
            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
                dismissProgressBar()
                // Replaces the WebView's own error page with an empty one after stopping the
                // indicator.
                cogsworth_webview.loadUrl("about:blank")
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning false keeps every navigation inside this WebView instead of handing
                // the link to another app.
                return false
            }
        }
        if (exerciseSet != null) {
            // Only the first exercise's feedbackData is used; when it is empty no URL is loaded.
            if (exerciseSet!!.exercises[0].feedbackData.length > 0) {
                cogsworth_webview.loadUrl(
                    Common.getCogsWorthURl(exerciseSet!!.exercises[0].feedbackData)
                )
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_alerts, menu)
        val addMenuItem = menu?.findItem(R.id.menu_alerts_edit)
        val doneMenuItem = menu?.findItem(R.id.menu_alerts_done)

        // The shared alerts menu is reused here with its edit item hidden and only the done item
        // shown.
        addMenuItem?.isVisible = false
        doneMenuItem?.isVisible = true
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.menu_alerts_done -> {
                Common.customAlertDialog(
                    this,
                    null,
                    getString(R.string.confirm_schedule_appointment_text),
                    "Yes",
                    DialogInterface.OnClickListener { di, _ ->
                        di.dismiss()
                        // The dialog is dismissed before the save starts, so the progress dialog
                        // is the only one showing.
                        didScheduleAppointment()
                    },
                    "Cancel",
                    DialogInterface.OnClickListener { di, _ ->
                        di.cancel()
                    },
                    null,
                    null,
                    false
                ).show()
            }
        }
        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun showProgressBar() {
        cogsworth_webview_loading_indicator.visibility = View.VISIBLE
        loadingAnimation =
            cogsworth_webview_loading_indicator.background as AnimationDrawable
        loadingAnimation.start()
    }

    private fun dismissProgressBar() {
        if (loadingAnimation.isRunning) {
            loadingAnimation.stop()
        }
        cogsworth_webview_loading_indicator.visibility = View.INVISIBLE
    }

    /**
     * super is not called, so back never closes the screen directly; only the Yes button finishes
     * it, without saving a workout.
     */
    override fun onBackPressed() {
        Common.customAlertDialog(
            this,
            null,
            getString(R.string.cancel_schedule_appointment_text),
            "Yes",
            DialogInterface.OnClickListener { _, _ ->
                finish()
            },
            "No",
            DialogInterface.OnClickListener { di, _ ->
                di.cancel()
            },
            null,
            null,
            false
        ).show()
    }

    private fun didScheduleAppointment() {
        exerciseSet?.apply {
            // A new workout is created when the set has none, and either one gets the current time
            // as its finish time.
            val workout = currentWorkout ?: IHHAPI_Workout()
            workout.finished = Date()
            finishProgressDialog.show()
            TherapyManager.getSharedInstance()
                .createWorkoutForExerciseSet(
                    exerciseSet,
                    workout,
                    TherapyManager.TherapyManagerListener { e ->
                        Log.d("WorkoutActivity", "Workout created.")
                        // Only on success is the cached therapy data expired and this set's id
                        // recorded as completed, and both happen right away, before the delayed UI
                        // step.
                        if (e.errorCode == 0) {
                            TherapyManager.getSharedInstance().expireTherapyData()
                            UserAppSettingsManager.getSharedInstance()
                                .addExerciseSetCompleted(exerciseSet?.objectId)
                        }

                        handler.postDelayed({
                            // The activity can be destroyed during the 1.5 second wait, so the UI
                            // work is skipped then.
                            if (isDestroyed) return@postDelayed
                            finishProgressDialog.dismiss()
                            // Error code 1118482 gets a failure toast, any other non-zero code
                            // gets a generic error dialog, and in both cases the screen stays
                            // open; only code 0 reaches finish.
                            if (e.errorCode == 1118482) {
                                Toast.makeText(
                                    applicationContext,
                                    resources.getString(R.string.finish_workout_failure_msg),
                                    Toast.LENGTH_LONG
                                ).show()
                            } else if (e.errorCode != 0) {
                                Common.createAlertDialog(
                                    this@ScheduleWebViewActivity,
                                    "",
                                    getString(R.string.error_message),
                                    "Ok",
                                    null,
                                    null,
                                    null,
                                    null,
                                    null
                                ).show()
                            } else {
                                finish()
                            }
                        }, 1500)
                    })
        }
    }

    override fun onDestroy() {
        // Dismissed here so the progress dialog does not outlive the activity's window, for
        // instance when the activity closes while the save is running.
        finishProgressDialog.dismiss()
        super.onDestroy()
    }
}
