/*
 * Builds the booking page URL for an exercise's feedback data and assembles alert dialogs with up
 * to three buttons.
 */
package com.talsadex.patient.Utility

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface.OnClickListener

object Common {

    /**
     * feedbackData is appended as-is, without URL encoding.
     */
    fun getCogsWorthURl(feedbackData: String) = "https://cogsworth.com/book/$feedbackData"

    /**
     * Creates but doesn't show the dialog; a null button text leaves that button out.
     */
    fun customAlertDialog(
        context: Context, title: String?, message: String?, positiveText: String?, positiveListener: OnClickListener?,
        negativeText: String?, negativeListener: OnClickListener?, neutralText: String?, neutralListener: OnClickListener?,
        cancelable: Boolean
    ): AlertDialog = AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
        .setPositiveButton(positiveText, positiveListener).setNegativeButton(negativeText, negativeListener)
        .setNeutralButton(neutralText, neutralListener).create()

    /**
     * Delegates to customAlertDialog with cancelable set to true, so back dismisses the dialog.
     */
    fun createAlertDialog(
        context: Context, title: String?, message: String?, positiveText: String?, positiveListener: OnClickListener?,
        negativeText: String?, negativeListener: OnClickListener?, neutralText: String?, neutralListener: OnClickListener?
    ) = customAlertDialog(
        context, title, message, positiveText, positiveListener, negativeText, negativeListener, neutralText, neutralListener, true
    )
}
