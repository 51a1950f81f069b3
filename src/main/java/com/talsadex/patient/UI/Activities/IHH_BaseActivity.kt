/*
 * Hands both manager singletons the application context before super.onCreate, so subclasses that
 * call super first find the managers ready for network and preference calls.
 */
package com.talsadex.patient.UI.Activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.talsadex.patient.Manager.TherapyManager
import com.talsadex.patient.Manager.UserAppSettingsManager

open class IHH_BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        TherapyManager.getSharedInstance().context = applicationContext
        UserAppSettingsManager.getSharedInstance().context = applicationContext
        super.onCreate(savedInstanceState)
    }
}
