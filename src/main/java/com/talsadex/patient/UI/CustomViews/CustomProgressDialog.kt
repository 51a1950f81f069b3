/*
 * init makes a progress dialog with the given message that back can't cancel; the caller still has
 * to show it.
 */
package com.talsadex.patient.UI.CustomViews

import android.app.ProgressDialog
import android.content.Context

@Suppress("DEPRECATION")
class CustomProgressDialog(context: Context) : ProgressDialog(context) {

    companion object {
        fun init(context: Context, message: String) = CustomProgressDialog(context).apply {
            setMessage(message)
            setCancelable(false)
        }
    }
}
