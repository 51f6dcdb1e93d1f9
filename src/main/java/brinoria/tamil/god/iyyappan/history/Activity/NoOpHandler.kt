package brinoria.tamil.god.iyyappan.history.Activity

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * This receives the sender's done message and has no UI work to do.
 */
class NoOpHandler(private val activity: MainActivity, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        activity.runOnUiThread {
            // Nothing to update on the UI thread
        }
    }
}
