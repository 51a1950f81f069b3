package com.talsadex.patient.Utility

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface.OnClickListener

object Common {

    fun getCogsWorthURl(feedbackData: String) = "https://cogsworth.com/book/$feedbackData"

    fun customAlertDialog(
        context: Context, title: String?, message: String?, positiveText: String?, positiveListener: OnClickListener?,
        negativeText: String?, negativeListener: OnClickListener?, neutralText: String?, neutralListener: OnClickListener?,
        cancelable: Boolean
    ): AlertDialog {
        val builder = AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
        if (positiveText != null) builder.setPositiveButton(positiveText, positiveListener)
        if (negativeText != null) builder.setNegativeButton(negativeText, negativeListener)
        if (neutralText != null) builder.setNeutralButton(neutralText, neutralListener)
        return builder.create()
    }

    fun createAlertDialog(
        context: Context, title: String?, message: String?, positiveText: String?, positiveListener: OnClickListener?,
        negativeText: String?, negativeListener: OnClickListener?, neutralText: String?, neutralListener: OnClickListener?
    ) = customAlertDialog(
        context, title, message, positiveText, positiveListener, negativeText, negativeListener, neutralText, neutralListener, true
    )
}
