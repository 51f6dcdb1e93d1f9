/*
 * Subscribes the device to the global messaging topic when a registrationComplete broadcast
 * arrives. MainActivity registers it only between onResume and onPause.
 */
package brinoria.tamil.god.iyyappan.history.Activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessaging

class RegistrationReceiver : BroadcastReceiver(){
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "registrationComplete") {
            FirebaseMessaging.getInstance().subscribeToTopic("global")
        }
    }
}
