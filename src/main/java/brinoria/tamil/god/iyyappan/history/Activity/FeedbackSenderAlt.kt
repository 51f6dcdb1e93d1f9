/*
 * Runs the same steps as FeedbackSender. showFeedbackDialogOnDismiss starts it with a
 * NoOpHandlerAlt, and message 0 still goes out when the post throws an Exception.
 */
package brinoria.tamil.god.iyyappan.history.Activity

import android.os.Handler
import android.widget.EditText

class FeedbackSenderAlt(private val activity: MainActivity, private val feedbackText: EditText, private val emailText: EditText, private val handler: Handler) :
    Thread() {
    override fun run() {
        try {
            activity.sendFeedback(feedbackText.text.toString().trim(), emailText.text.toString().trim())
        } catch (e: Exception) {

        }
        handler.sendEmptyMessage(0)
    }
}
