/*
 * A single process-wide slot: setDialog replaces the held dialog, and getDialog returns null until
 * one has been set.
 */
package common

import androidx.appcompat.app.AlertDialog

/** Holds the progress dialog that Main_Policy shows while its page loads. */
object ProgressDialogHolder {
    private var dialog: AlertDialog? = null

    fun getDialog(): AlertDialog? = dialog

    fun setDialog(dialog: AlertDialog) {
        this.dialog = dialog
    }
}
