/*
 * The home screen activity. It builds the navigation drawer and category tiles, opens the content
 * screens when they are tapped, and runs startup work in onCreate: privacy consent and the
 * notification permission, a database move once per version code, a one-time install referrer
 * report, ad SDK setup, and an update or review check. Flags that must survive between launches go
 * through the shared companion prefsHelper, under keys such as privacy_dailogue_dismiss, DB_MOVE
 * plus the version code, referrerCheck, review_time and exit_like_dailogue_disable. Back presses
 * go through backPressCallback. The first press warns. A later press starts an exit flow of like,
 * rating and feedback dialogs that ends in the interstitial ad or ClosingSplashScreen, and
 * rateDialogState decides which dialog's dismissal leaves. The feedback and referrer posts block,
 * so they run on their own threads. The notification table is created in onCreate, and onResume
 * counts its unclosed rows for the badge.
 */
package brinoria.tamil.god.iyyappan.history.Activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.RemoteException
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.review.ReviewManagerFactory
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import database.DatabaseHelper
import network.PostClient
import brinoria.tamil.god.iyyappan.history.Push_notification.Noti_Fragment
import brinoria.tamil.god.iyyappan.history.R
import org.json.JSONException
import org.json.JSONObject
import u5.q_2
import app.util.AppUtils
import app.util.PrefsHelper
import java.io.IOException
import java.net.URLEncoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * This class is the click listener for the home tiles and notification views, and the
 * InstallReferrerStateListener that the referrer client reports back to.
 */
@Suppress("DEPRECATION")
class MainActivity : AppCompatActivity(), View.OnClickListener, InstallReferrerStateListener {

    /**
     * Assigned in onCreate after backPressCallback is registered. handleOnBackPressed and the
     * drawer item listener both read it.
     */
    internal lateinit var drawer: DrawerLayout
    /**
     * Links the toolbar's navigation button to the drawer. syncState in onCreate makes the icon
     * match the drawer's open or closed state.
     */
    internal lateinit var toggle: ActionBarDrawerToggle
    internal lateinit var navigationView: NavigationView
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause. Both of those use
     * !!, so onCreate must have run first.
     */
    private var registrationReceiver: BroadcastReceiver? = null
    private var notificationIcon: ImageView? = null
    /**
     * Unread badge. onResume fills it from the count of unclosed rows in notiTable.
     */
    private var notificationCount: TextView? = null
    private var homeLayout1: LinearLayout? = null
    private var homeLayout2: LinearLayout? = null
    private var homeLayout3: LinearLayout? = null
    private var homeLayout4: LinearLayout? = null
    private var homeLayout5: LinearLayout? = null
    private var homeLayout6: LinearLayout? = null
    private var homeLayout7: LinearLayout? = null
    private var homeLayout8: LinearLayout? = null
    private var toolText: TextView? = null
    /**
     * Opened in onCreate, queried in onResume and closed in onDestroy.
     */
    private var database: SQLiteDatabase? = null
    /**
     * Table of received notifications. Rows with isclose 0 count toward the badge.
     */
    private var notiTable = "noti_cal"
    private var adsLayout: LinearLayout? = null
    private var adsLayView: RelativeLayout? = null
    /**
     * Null until the AppLovin SDK finishes initializing, and it stays null when onCreate ran
     * offline. Every exit path that checks it falls back to ClosingSplashScreen when it is null.
     */
    private var interstitialAd: MaxInterstitialAd? = null
    /**
     * 0 means the next back press only shows the warning toast. Any other value lets the next
     * press start the exit flow. Only onClick sets it back to 0, so there is no time limit between
     * the two presses.
     */
    var backPressCount: Int = 0
    private var homeRelative: RelativeLayout? = null
    private var navRelative: RelativeLayout? = null
    /**
     * These three are filled by position from the referrer string. Any that the string doesn't
     * reach stay empty and are still sent as empty strings.
     */
    private var referrerSource = ""
    private var referrerMedium = ""
    private var referrerCampaign = ""
    /**
     * Built only when the device is online and referrerCheck is 0. The listener callbacks
     * dereference it with !!.
     */
    private var installReferrerClient: InstallReferrerClient? = null
    /**
     * Shared by showProgressDialog, migrateDatabase and onDestroy. While it is showing,
     * migrateDatabase refuses to start a second move.
     */
    private var progressDialog: AlertDialog? = null
    /**
     * 0 means the rating dialog's dismissal leaves the app. 1 means the exit feedback dialog's
     * dismissal leaves instead. Only the exit flow's buttons set it.
     */
    private var rateDialogState = 0
    /**
     * Created on each call to checkForAppUpdate and kept so the success listener can start the
     * update flow.
     */
    var appUpdateManager: AppUpdateManager? = null

    companion object {
        /**
         * One instance for the whole process. TextSizeListener writes the font size through it as
         * well.
         */
        @JvmField
        var prefsHelper = PrefsHelper()

        // Sends the install referrer details to the server
        fun sendReferrer(androidId: String, source: String, medium: String, campaign: String) {
            // This blocks on the network post, so it runs off the main thread. Empty strings are
            // sent for any referrer field that wasn't found; a failed post is only printed.
            val client = PostClient()

            // The email key carries the androidId argument. All four values are sent as strings,
            // with empty strings for any referrer part that was not found.
            val requester = JSONObject()
            try {
                requester.put("app", "Iyyappan History")
                requester.put("ref", source + "")
                requester.put("mm", medium + "")
                requester.put("cn", campaign + "")
                requester.put("email", androidId + "")
            } catch (e1: JSONException) {
                e1.printStackTrace()
                println("ERROR----" + e1.message)
            }

            try {
                val response = client.post("https://apps.example/apps/referrer.php", requester)

                // The response is only printed and never parsed, so a server-side rejection looks
                // the same as success here.
                println("response : $response")
            } catch (errors: IOException) {
                System.err.println(errors)
            }
        }
    }

    // Settings dialog: font size and reading mode
    private fun showSettingsDialog() {
        /**
         * Custom Menu Dialog
         */
        val settingsDialogue = Dialog(this, R.style.CustomDialoground)
        // Both controls write straight to preferences on every change. Nothing else is applied
        // from this dialog.
        settingsDialogue.setContentView(R.layout.popupmenu_setting)

        val fontsize = settingsDialogue.findViewById<View>(R.id.text_font_size) as TextView
        val modes = settingsDialogue.findViewById<LinearLayout>(R.id.modes)
        val count = settingsDialogue.findViewById<View>(R.id.count) as TextView
        val reading = settingsDialogue.findViewById<View>(R.id.reading) as TextView
        val seekBar = settingsDialogue.findViewById<View>(R.id.seekbar) as SeekBar
        val modeSwitch = settingsDialogue.findViewById<View>(R.id.check) as Switch

        val context = applicationContext

        //In Switch to change the backgroundcolor of dialogue night_mode=>1 means nightmode is enabled night_mode=>0 means nightmode is disabled
        if (prefsHelper.getInt(context, "night_mode") == 1) {
            modeSwitch.isChecked = true

        } else {
            modeSwitch.isChecked = false

        }

        // Font Size ...
        // seekBar is used to select the Fontsize in webView
        seekBar.max = 16
        // Progress is the stored size minus 14, so with max 16 the sizes run from 14 to 30. A
        // stored 20 gives progress 6. A stored 0 would give -14, which the seek bar clamps to 0.
        seekBar.progress = prefsHelper.getInt(this, "textsizewebview")-14
        count.text = prefsHelper.getInt(this, "textsizewebview").toString()
        // TextSizeListener stores each new value and closes this dialog as soon as the thumb is
        // released.
        seekBar.setOnSeekBarChangeListener(TextSizeListener(count, this, settingsDialogue))

        /**
         * Stores the switch state in the preferences
         */
        modeSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                prefsHelper.putInt(context, "night_mode", 1)
            } else {
                prefsHelper.putInt(context, "night_mode", 0)
            }
        }
        // Tapping the reading mode row toggles the switch
        modes.setOnClickListener {
            // Flips both the stored value and the switch. Setting isChecked to a new value also
            // fires the switch listener above, which writes the same value a second time.
            if (prefsHelper.getInt(context, "night_mode") == 0) {
                prefsHelper.putInt(context, "night_mode", 1)
                modeSwitch.isChecked = true
            } else {
                prefsHelper.putInt(context, "night_mode", 0)
                modeSwitch.isChecked = false
            }
        }
        if (prefsHelper.getInt(this, "textsizewebview") == 0) {
            prefsHelper.putInt(this, "textsizewebview", 20)
        }
        settingsDialogue.show()
    }

    /**
     * Replaces progressDialog with a new dialog on each call. migrateDatabase checks that field to
     * tell whether a move is already running.
     */
    private fun showProgressDialog() {
        progressDialog = AppUtils.createProgressDialog(this, "தரவிறக்கம் செய்கிறது காத்திருக்கவும்..", false)
        progressDialog!!.show()
    }

    private fun shareApp() {
        // A plain text share sent through the system chooser, with the app name as subject and the
        // share text carrying the store link.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/*"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))
        shareIntent.putExtra(Intent.EXTRA_TEXT, ("சபரிமலை ஐயப்பனின் சிறப்புகளையும், வரலாறு மற்றும் வழிபாட்டு முறைகளையும் தெரிந்துக்கொள்ள Examplesoft-இன் ஐயப்பன் வரலாறுகள் மற்றும் விரத முறைகள் செயலியை இலவசமாக பிளே ஸ்டோரில் தரவிறக்கம் செய்து கொள்ளுங்கள்..!!\nhttps://link.example/app \n\n" + " ").trimIndent())
        startActivity(Intent.createChooser(shareIntent, "Share Via"))
    }

    /**
     * The long and short toast helpers inflate the same toast_layout, and only the duration
     * differs. The root lookup uses as?, so if toast_layout_root is not in the current layout the
     * toast is inflated without a parent.
     */
    private fun showLongToast(msg: String) {

        // Inflate the custom layout/view
        val inflater = layoutInflater //Calling toast layout
        val layout = inflater.inflate(R.layout.toast_layout, findViewById<View>(R.id.toast_layout_root) as? ViewGroup)
        val text = layout.findViewById<TextView>(R.id.text)
        text.text = msg
        val toast = Toast(applicationContext)
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }

    private fun showShortToast(msg: String) {

        val inflater = layoutInflater
        val layout = inflater.inflate(R.layout.toast_layout, findViewById<View>(R.id.toast_layout_root) as? ViewGroup)
        val text = layout.findViewById<TextView>(R.id.text)
        text.text = msg
        val toast = Toast(applicationContext)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = layout
        toast.show()
    }

    // Disclaimer menu
    private fun showDisclaimer() {
        // Only the close icon dismisses this dialog directly. Back and outside touches follow the
        // dialog defaults.
        val disclimer = Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        disclimer.setContentView(R.layout.disclaim)

        val close = disclimer.findViewById<ImageView>(R.id.close)
        disclimer.show()
        close.setOnClickListener {
            disclimer.dismiss()
        }
    }

    // Feedback menu
    private fun showFeedbackDialog() {
        val feedbackDialog = Dialog(this, R.style.CustomDialoground)
        feedbackDialog.setContentView(R.layout.feedback)
        val window = feedbackDialog.window
        // Keeps the keyboard open as soon as the dialog appears, so the user can type right away.
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        val btn_send = feedbackDialog.findViewById<Button>(R.id.send)
        val email_check = feedbackDialog.findViewById<EditText>(R.id.et_email)
        val feedback_check = feedbackDialog.findViewById<EditText>(R.id.et_feedback)

        btn_send.setOnClickListener {
            // Feedback that is empty or only spaces is refused before the network check. The email
            // field may be left empty.
            if (feedback_check.text.toString().trim().isEmpty()) {
                showLongToast("கருத்துக்களை பதிவிடவும்")

            } else if (!AppUtils.isNetworkConnected(this)) {
                showLongToast("தங்களின் இணைய இணைப்பை சரி பார்க்கவும்.. நன்றி.")

            } else {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(feedback_check.windowToken, 0)

                if (AppUtils.isNetworkConnected(this@MainActivity)) {
                    // Bound to the looper of the thread handling this click, which is the main
                    // thread. Its handleMessage does nothing visible.
                    val handler = NoOpHandler(this@MainActivity, Looper.myLooper()!!)
                    // sendFeedback blocks on the network, so it runs on its own thread. The
                    // thank-you toast and dismissal below run at once, before the post finishes,
                    // whether or not it succeeds.
                    FeedbackSender(this@MainActivity, feedback_check, email_check, handler).start()

                    showLongToast("தங்களின் கருத்துக்கள் ஏற்கப்பட்டது... நன்றி.")

                    feedbackDialog.dismiss()

                } else {
                    showLongToast("தங்களின் இணைய இணைப்பை சரி பார்க்கவும்.. நன்றி.")

                }

            }


        }

        feedbackDialog.show()

    }

    // Feedback dialog opened from the exit flow; closing it leaves the app
    private fun showFeedbackDialogOnDismiss() {
        // Runs the same checks and sending as showFeedbackDialog, using FeedbackSenderAlt and
        // NoOpHandlerAlt. Unlike that dialog, closing this one can end the app.
        val feedbackDialog1 =
            Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)

        feedbackDialog1.setContentView(R.layout.feedback)

        val window = feedbackDialog1.window
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        val btn_send = feedbackDialog1.findViewById<Button>(R.id.send)
        val email_check = feedbackDialog1.findViewById<EditText>(R.id.et_email)
        val feedback_check = feedbackDialog1.findViewById<EditText>(R.id.et_feedback)

        btn_send.setOnClickListener {
            if (feedback_check.text.toString().trim().isEmpty()) {
                showLongToast("கருத்துக்களை பதிவிடவும்")

            } else if (!AppUtils.isNetworkConnected(this)) {
                showLongToast("தங்களின் இணைய இணைப்பை சரி பார்க்கவும்.. நன்றி.")

            } else {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(feedback_check.windowToken, 0)

                if (AppUtils.isNetworkConnected(this@MainActivity)) {
                    val handler = NoOpHandlerAlt(this@MainActivity, Looper.myLooper()!!)
                    FeedbackSenderAlt(this@MainActivity, feedback_check, email_check, handler).start()

                    showLongToast("தங்களின் கருத்துக்கள் ஏற்கப்பட்டது... நன்றி.")

                    feedbackDialog1.dismiss()

                } else {
                    showLongToast("தங்களின் இணைய இணைப்பை சரி பார்க்கவும்.. நன்றி.")

                }

            }


        }

        feedbackDialog1.show()
        // Every dismissal counts, whether after a send, a back press or an outside touch. Both
        // callers set rateDialogState to 1 beforehand, so closing this dialog shows the ad or
        // opens ClosingSplashScreen.
        feedbackDialog1.setOnDismissListener {
            if (rateDialogState == 1) {
                if (interstitialAd != null) {
                    interstitialAd!!.showAd()
                } else {
                    startActivity(Intent(this@MainActivity, ClosingSplashScreen::class.java))
                    finish()
                }
            }
        }

    }

    /**
     * Exit Dialog popup for Rating the Application and give the the Valid FeedBack
     * This method Contains both Like_dialogue , Rate_dialogue , FeedBack_dialogue ...
     */
    private fun showExitDialog() {
        //Like_dialogue...
        val likedialog = Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        // Only the like and dislike buttons set exit_like_dailogue_disable. If this dialog is
        // closed any other way, it appears again on the next exit attempt.
        likedialog.setContentView(R.layout.exit_like_dailogue)

        val likeandrate = likedialog.findViewById<Button>(R.id.dialogButtonOK)
        val dislikeButton = likedialog.findViewById<Button>(R.id.dialogButtonNO)

        likedialog.show()

        //Rate_Dialogue...
        val rateusdialog = Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        // Built here together with the like dialog but shown only from the like button.
        rateusdialog.setContentView(R.layout.rating_dialogue)

        val rateok = rateusdialog.findViewById<Button>(R.id.rate_btn)
        val feedbackButton = rateusdialog.findViewById<Button>(R.id.feedback_btn)




        // You liked this app and Rate also... its 2 step methods if laiked = true then open the Rate_dialogue
        likeandrate.setOnClickListener {
            // State 0 lets the rating dialog's dismiss listener leave the app; its feedback button
            // sets 1 first, so that path leaves through the feedback dialog instead.
            rateDialogState = 0
            likedialog.dismiss()
            rateusdialog.show()
            prefsHelper.putInt(this, "exit_like_dailogue_disable", 1)
        }
        //Rate for a star
        rateok.setOnClickListener {
            try {
                // The market URI opens the store app. If no app handles it, the exception is
                // swallowed. The dialog then closes either way, and with state 0 its dismiss
                // listener leaves the app.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
            } catch (r: Exception) {
                println()
            }
            rateusdialog.dismiss()
        }
        //No dont like
        dislikeButton.setOnClickListener {
            // With state 1, dismissing the feedback dialog opened next is what leaves the app.
            rateDialogState = 1
            likedialog.dismiss()
            prefsHelper.putInt(this, "exit_like_dailogue_disable", 1)
            showFeedbackDialogOnDismiss()
        }
        feedbackButton.setOnClickListener {
            rateDialogState = 1
            rateusdialog.dismiss()
            showFeedbackDialogOnDismiss()
        }
        // Closing the rating dialog shows the ad or leaves the app
        rateusdialog.setOnDismissListener {
            if (rateDialogState == 0) {
                if (interstitialAd != null) {
                    interstitialAd!!.showAd()
                } else {
                    startActivity(Intent(this@MainActivity, ClosingSplashScreen::class.java))
                    finish()
                }
            }
        }

    }

    /**
     * Nothing is stored when the request fails, so a later launch asks again. When the launched
     * flow completes, review_complete is written whatever the result, and checkForAppUpdate stops
     * prompting from then on.
     */
    fun requestReview() {
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We can get the ReviewInfo object
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(this@MainActivity, reviewInfo)
                flow.addOnCompleteListener { result ->
                    prefsHelper.putString(this@MainActivity, "review_complete", "review_completed")
                }
            }
        }

    }

    //Loading Ad ..
    private fun setupInterstitialAd() {

        // Called from the SDK's init callback, so this runs only after initializeSdk finishes.
        // AppUtils.keyOne is passed as the ad unit id. isReady turns true once onAdLoaded has
        // fired.
        interstitialAd = MaxInterstitialAd(AppUtils.keyOne, this@MainActivity)

        val maximadlistener = object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                Log.e("noti_Ins_Ad", "interstitial_Ad_Loded")

            }

            override fun onAdDisplayed(ad: MaxAd) {
            }

            // Every path that calls showAd in this class is an exit, so hiding the ad finishes the
            // activity into ClosingSplashScreen.
            override fun onAdHidden(ad: MaxAd) {
                // Interstitial ad is hidden
                val intent = Intent(this@MainActivity, ClosingSplashScreen::class.java)
                startActivity(intent)
                finish()
            }

            override fun onAdClicked(ad: MaxAd) {
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                // A failed load is only logged. interstitialAd stays non-null but not ready, so
                // backPressCallback goes straight to ClosingSplashScreen instead of the confirm
                // dialog.
                Log.e("noti_Ins_Ad_LoadFailed", "interstitial_ad_LoadFailed " + adUnitId)
                Log.e("noti_Ins_AdLoadFailed", "interstitialLoadFailed" + error.message)
                Log.e("noti_Ins_Ad_Load_Failed", "interstitialLoadFailed" + error.code)
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                Log.e("noti_Ins_Ad_DisplayFailed", "interstitial_ad_DisplayFailed" + ad)
                Log.e("noti_Ins_AdDisplayFailed", "interstitialDisplayFailed" + error)
                // The exit was already chosen, so it goes on without the ad.
                onAdHidden(ad)
            }
        }
        interstitialAd?.setListener(maximadlistener)
        interstitialAd?.loadAd()
    }

    //Privacy_menu
    private fun openPrivacyPolicy() {
        // Main_Policy opens only after the network check passes. Otherwise the user just sees the
        // connection toast.
        if (!AppUtils.isNetworkConnected(this)) {
            showLongToast("தங்களின் இணைய இணைப்பை சரி பார்க்கவும்.. நன்றி.")
        } else {
            startActivity(Intent(this, Main_Policy::class.java))
        }
    }

    //Policy Menu ..
    private fun showPrivacyDialog() {
        val privacyDialogue = Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        privacyDialogue.setContentView(R.layout.privacy_home)

        val btn_privcy = privacyDialogue.findViewById<Button>(R.id.privacy_btn)
        val btn_agree = privacyDialogue.findViewById<Button>(R.id.agree_btn)

        btn_privcy.setOnClickListener { openPrivacyPolicy() }

        // Agreeing is the only way out, because the dialog is made non-cancelable below. The
        // stored flag makes onCreate skip this dialog on later launches.
        btn_agree.setOnClickListener {
            privacyDialogue.dismiss()
            prefsHelper.putInt(this, "privacy_dailogue_dismiss", 1)
            // The notification permission is requested at runtime only from API 33. This uses the
            // same request code 113 as the request in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    113
                )
            }
        }
        privacyDialogue.show()
        privacyDialogue.setCanceledOnTouchOutside(false)
        privacyDialogue.setCancelable(false)
    }

    //Rating menu
    //This is for PlayStore Rate this App
    private fun openPlayStore() {
        if (!AppUtils.isNetworkConnected(this)) {
            showLongToast("தங்களின் இணைய இணைப்பை சரி பார்க்கவும்.. நன்றி.")
        } else {
            println("PackageName :$packageName")
            // Uses the web details URL, unlike the market URI in the exit rating dialog, so a
            // browser can handle it when the store app can't.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    //Screen Matrix...
    fun logScreenMetrics() {
        // Screen Metrics - like height, width, dpi etc
        val dm = DisplayMetrics()
        // Fills dm in place. The values are printed and stored as strings below.
        windowManager.defaultDisplay.getMetrics(dm)

        // pixels
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels
        // dots per inch
        val dpi = dm.densityDpi
        // scale factor
        val density = dm.density
        // Smallest Screen Width
        val swdp = Math.min(screenWidth / density, screenHeight / density)

        // swdp is the shorter side in dp. For example, 1080 by 2340 pixels at density 2.75 gives
        // min(392.7, 850.9), which is about 392.7.
        println("Width Pixels : $screenWidth")
        println("Height Pixels : $screenHeight")
        println("Dots per inch : $dpi")
        println("Scale Factor : $density")
        println("Smallest Width : $swdp")
        prefsHelper.putString(applicationContext,
            "smallestWidth", swdp.toString() + "")
        prefsHelper.putString(
            applicationContext,
            "widthPixels",
            screenWidth.toString() + ""
        )
        prefsHelper.putString(applicationContext,
            "heightPixels", screenHeight.toString() + "")
        // The key density receives densityDpi, such as 440, not the scale factor printed above.
        prefsHelper.putString(applicationContext,
            "density", dpi.toString() + "")
    }

    //DB_MOVEMENT
    // Runs the database move once per version code, with a progress dialog while it works

    fun migrateDatabase() {
        // A showing progress dialog means a move is already under way, so this returns without
        // starting another.
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                return
            }
        }
        runOnUiThread { showProgressDialog() }
        // Bound to the calling thread's looper, which is the main thread when onCreate calls this.
        // handleMessage runs only after the worker thread sends its message.
        val moveDoneHandler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    try {
                        if (progressDialog != null) {
                            if (progressDialog!!.isShowing) {
                                progressDialog!!.dismiss()
                            }
                        }
                        // The key includes the version code, so each new version code runs the
                        // move once more. For example, DB_MOVE12 being set doesn't stop the run
                        // for version 13. Until the flag is stored, every onCreate calls this
                        // method again.
                        prefsHelper.putInt(this@MainActivity, "DB_MOVE" + AppUtils.getVersionCode(this@MainActivity), 1)
                    } catch (e: Exception) {
                        println(e.message)
                    }
                }
            }
        }

        // The helper work runs off the main thread. createDataBase comes before openDataBase, and
        // the completion message is sent only after close returns.
        object : Thread() {
            override fun run() {
                val dbHelper = DatabaseHelper(this@MainActivity)
                dbHelper.createDataBase()
                dbHelper.openDataBase()
                dbHelper.close()
                moveDoneHandler.sendEmptyMessage(0)
            }
        }.start()
    }

    //this method is useful to Update AppLatest Version.. if Apps contains Has a latest version it shows the popup for new app Update..
    fun checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager!!.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { result ->
            if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager!!.startUpdateFlowForResult(result, AppUpdateType.IMMEDIATE, this@MainActivity, 200)
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            } else {
                // onCreate writes review_time before calling this method, so it is already set on
                // a first launch. An empty review_complete means no review flow has completed yet.
                if (prefsHelper.getString(this, "review_complete") == "" && prefsHelper.getString(this, "review_time") != "") {
                    val ds = prefsHelper.getString(this, "review_time")
                    val da = java.lang.Long.parseLong(ds!!)
                    val c = Calendar.getInstance()
                    val timeInMilliseconds = c.timeInMillis
                    var daysDiff: Long = 0
                    val curretmillis = timeInMilliseconds
                    val deffmillies = da
                    // Both times are formatted as dd/MM/yyyy and parsed back, which drops the time
                    // of day. The difference therefore counts calendar days: 23:00 on one day to
                    // 01:00 ten days later gives 10.
                    val sdf = SimpleDateFormat("dd/MM/yyyy")
                    val currentdate = sdf.format(curretmillis)
                    val ondate = sdf.format(deffmillies)
                    var diff: Long = 0
                    try {
                        diff = sdf.parse(currentdate)!!.time - sdf.parse(ondate)!!.time
                        daysDiff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
                        println("new Version $daysDiff")
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    // review_time is written only on the first launch and never rewritten. Once 10
                    // days have passed, every online launch requests a review until a review flow
                    // completes.
                    if (daysDiff.toInt() >= 10) {
                        println("new Version 1 $daysDiff")

                        if (AppUtils.isOnline(this@MainActivity)) {
                            requestReview()
                        }
                    }
                }
            }
        }
    }

    /**
     * Reuses the like dialog's layout with its text replaced. backPressCallback opens this only
     * when the ad reports isReady, and the !! on the yes button relies on that.
     */
    fun showExitConfirmDialog() {
        val exitDialog = Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        exitDialog.setContentView(R.layout.exit_like_dailogue)
        exitDialog.findViewById<TextView>(R.id.txt).text = "இந்த பகுதியிலிருந்து வெளியேற வேண்டுமா?"

        val yesButton = exitDialog.findViewById<Button>(R.id.dialogButtonOK)
        val noButton = exitDialog.findViewById<Button>(R.id.dialogButtonNO)

        // Leaving shows the loaded interstitial ad
        yesButton.setOnClickListener {
            exitDialog.dismiss()
            // onAdHidden, or onAdDisplayFailed through it, then finishes into ClosingSplashScreen.
            interstitialAd!!.showAd()
        }
        noButton.setOnClickListener {
            exitDialog.dismiss()
        }
        exitDialog.show()
    }

    /**
     * Called by the referrer client after startConnection. Whatever the response code, the
     * connection is ended at the bottom of this method.
     */
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        println("onInstallReferrerSetupFinished")
        println("InstallReferrerClient responseCode $responseCode")
        when (responseCode) {
            InstallReferrerResponse.SERVICE_DISCONNECTED -> println("SERVICE_DISCONNECTED")
            InstallReferrerResponse.DEVELOPER_ERROR -> println("DEVELOPER_ERROR")
            InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> println("FEATURE_NOT_SUPPORTED")
            InstallReferrerResponse.SERVICE_UNAVAILABLE -> println("SERVICE_UNAVAILABLE")
            InstallReferrerResponse.OK -> {
                // referrerCheck is stored only on response code OK. Any other code leaves it at 0,
                // so onCreate tries again on the next online launch.
                prefsHelper.putInt(this, "referrerCheck", 1)
                println("Install Referrer conneceted... Successfully")
                // installReferrerClient is set in onCreate before startConnection(this) is called on it, and the
                // non-null assertions in this callback rely on that.
                println("Install Referrer conneceted..." + installReferrerClient!!.isReady)

                try {
                    val response = installReferrerClient!!.installReferrer
                    if (response != null) {

                        val rawReferrerUrl = response.installReferrer
                        println("=== ReferrerDetails $rawReferrerUrl")
                        if (rawReferrerUrl != null) {
                            if (rawReferrerUrl.isNotEmpty()) {
                                // Fields are taken by position, not by key. For a=x&b=y&c=z this
                                // gives source x, medium y and campaign z, and any parts after the
                                // third are ignored. A part with no '=' gets indexOf -1, so the
                                // whole part is kept.
                                val elements: Array<String> =
                                    Regex("&").split(rawReferrerUrl, 0).toTypedArray()

                                for (i in elements.indices) {
                                    val elementStr = elements[i]
                                    when (i) {
                                        0 -> {
                                            referrerSource = elementStr.substring(elementStr.indexOf("=") + 1)
                                            println("Referrer===$referrerSource")
                                        }
                                        1 -> {
                                            referrerMedium = elementStr.substring(elementStr.indexOf("=") + 1)
                                            println("Referrer===$referrerMedium")
                                        }
                                        2 -> {
                                            referrerCampaign = elementStr.substring(elementStr.indexOf("=") + 1)
                                            println("Referrer===$referrerCampaign")
                                        }
                                    }
                                }
                            }
                            // This is sent whenever the referrer string is non-null, even when it
                            // is empty. Fields that weren't found stay "". This callback runs on
                            // the main thread, so the post goes on its own thread.
                            val androidId = ""+ AppUtils.getAndroidId(this)
                            Thread { sendReferrer(androidId,
                                         ""+referrerSource, ""+referrerMedium, ""+ referrerCampaign) }.start()
                        } else {
                            println("=== Referrer URL NULL")
                        }
                    } else {
                        println("=== Referrer Details NULL")
                    }
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    println("=== error " + e.message)
                }
            }
            else -> println("RESPONSE CODE NOT FOUND")
        }


        // Runs after every response code, including the error ones that only print.
        installReferrerClient!!.endConnection()
    }

    override fun onInstallReferrerServiceDisconnected() {
        println("onInstallReferrerServiceDisconnected")

        // This repeats the startConnection(this) call that onCreate makes on the same client.
        installReferrerClient!!.startConnection(this)
    }

    /**
     * Any tile or notification tap resets the back press counter, so the next back press only
     * warns again.
     */
    override fun onClick(v: View) {

        backPressCount=0

        // Each category passes a toolbar title and a part_id from 1 to 6. layout4 and layout5 use
        // this listener but match no branch, so tapping them only resets backPressCount.
        when (v.id) {
            //Main Categories in this item
            R.id.layout1->{
                val intent = Intent(this, Activity_History::class.java)
                intent.putExtra("toolname", "ஐயப்பனின் வரலாறு")
                intent.putExtra("part_id",1)
                startActivity(intent)
            }
            R.id.layout2 ->{
                val intent = Intent(this, Activity_History::class.java)
                intent.putExtra("toolname", "விரத முறைகள்")
                intent.putExtra("part_id",2)
                startActivity(intent)
            }
            R.id.layout3 ->{
                val intent = Intent(this, Activity_History::class.java)
                intent.putExtra("toolname", "ஐயப்பன் பற்றிய அரிய தகவல்கள்")
                intent.putExtra("part_id",3)
                startActivity(intent)
            }

            R.id.layout6 ->{
                val intent = Intent(this, Activity_ManthiramList::class.java)
                intent.putExtra("toolname", "மந்திரங்கள்")
                intent.putExtra("part_id",4)
                startActivity(intent)
            }
            R.id.layout7 ->{
                val intent = Intent(this, Activity_Videos::class.java)
                intent.putExtra("toolname", "பாடல்கள்")
                intent.putExtra("part_id",5)
                startActivity(intent)
            }
            R.id.layout8 ->{
                val intent = Intent(this, ActivityRoot::class.java)
                intent.putExtra("toolname", "சபரிமலை போக்குவரத்து தகவல்கள்")
                intent.putExtra("part_id",6)
                startActivity(intent)
            }

            // The badge and the icon both open the notification screen without the toolname extra
            // that the drawer item sends.
            R.id.notification_count -> startActivity(Intent(this@MainActivity, Noti_Fragment::class.java))
            R.id.notification -> startActivity(Intent(this@MainActivity, Noti_Fragment::class.java))
        }
    }

    /**
     * Enabled from the start, so it replaces the default back handling. Steps in order: an open
     * drawer just closes; the first press warns; later presses run the like and rate flow until a
     * like or dislike choice is stored; then the ad confirmation if the ad is loaded; otherwise
     * straight to ClosingSplashScreen.
     */
    private val backPressCallback : OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START)
            } else if (backPressCount == 0) {
                backPressCount++
                showShortToast("செயலியை விட்டு வெளியேற மீண்டும் ஒரு முறை அழுத்தவும்...")
            } else {
                if (prefsHelper.getInt(this@MainActivity,"exit_like_dailogue_disable") == 0) {
                    showExitDialog()
                } else {
                    if (interstitialAd != null && interstitialAd!!.isReady) {
                        showExitConfirmDialog()
                    } else {
                        val intent = Intent(this@MainActivity, ClosingSplashScreen::class.java)
                        startActivity(intent)
                        finish()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_page)

        // Back press handling
        onBackPressedDispatcher.addCallback(this,backPressCallback)

        q_2.e().i(false)

        // A flag of 0 means agreement has not been given. The permission request then waits for
        // the agree button in showPrivacyDialog.
        if (prefsHelper.getInt(this,"privacy_dailogue_dismiss") == 0) {
            showPrivacyDialog()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    113
                )
            }
        }


        // The move starts in the background while the rest of onCreate continues.
        if (prefsHelper.getInt(this,
                "DB_MOVE" + AppUtils.getVersionCode(this)) == 0) {
            migrateDatabase()
        }

        if (AppUtils.isOnline(this)){

            // The referrer is read only once, because response code 0 in onInstallReferrerSetupFinished sets referrerCheck to
            // 1.
            if (prefsHelper.getInt(this,"referrerCheck") == 0) {

                // Create the instance
                installReferrerClient = InstallReferrerClient.newBuilder(this).build()

                // Establish connection to play store
                installReferrerClient!!.startConnection(this)
            }else{
                println("=== ReferrerDetails Referrer Already Detected")
            }

        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The toolbar may be missing from the layout. In that case the drawer toggle is built with
        // a null toolbar.
        if (toolbar != null) {
            setSupportActionBar(toolbar)
        }
        drawer = findViewById(R.id.drawer_layout)
        toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        /* Home category layouts, notification views and other containers */
        homeLayout1 = findViewById<View>(R.id.layout1) as LinearLayout?
        homeLayout2 = findViewById<View>(R.id.layout2) as LinearLayout?
        homeLayout3 = findViewById<View>(R.id.layout3) as LinearLayout?
        homeLayout4 = findViewById<View>(R.id.layout4) as LinearLayout?
        homeLayout5 = findViewById<View>(R.id.layout5) as LinearLayout?
        homeLayout6 = findViewById<View>(R.id.layout6) as LinearLayout?
        homeLayout7 = findViewById<View>(R.id.layout7) as LinearLayout?
        homeLayout8 = findViewById<View>(R.id.layout8) as LinearLayout?


        navigationView = findViewById(R.id.nav_view)
        notificationIcon = findViewById<View>(R.id.notification) as ImageView?
        notificationCount = findViewById<View>(R.id.notification_count) as TextView?
        toolText = findViewById<View>(R.id.tool_text) as TextView?
        adsLayout = findViewById<View>(R.id.ads_lay) as LinearLayout?
        adsLayView = findViewById<View>(R.id.ads_layview) as RelativeLayout?
        homeRelative = findViewById<View>(R.id.home_relative) as RelativeLayout?
        navRelative = findViewById<View>(R.id.nav_relative) as RelativeLayout?

        homeLayout1!!.setOnClickListener(this)
        // All eight tiles and both notification views share onClick. The !! calls require every
        // one of these ids to exist in home_page.
        homeLayout2!!.setOnClickListener(this)
        homeLayout3!!.setOnClickListener(this)
        homeLayout4!!.setOnClickListener(this)
        homeLayout5!!.setOnClickListener(this)
        homeLayout6!!.setOnClickListener(this)
        homeLayout7!!.setOnClickListener(this)
        homeLayout8!!.setOnClickListener(this)
        notificationIcon!!.setOnClickListener(this)
        notificationCount!!.setOnClickListener(this)

        // Stores the default font size of 20 on first run, before the settings dialog reads it.
        if (prefsHelper.getInt(this, "textsizewebview") == 0) {
            prefsHelper.putInt(this, "textsizewebview", 20)
        }

        println("Android_id " + AppUtils.getAndroidId(this))

        // The table is created here, before onResume runs its badge query against it. IF NOT
        // EXISTS makes this a no-op on later launches.
        database = openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        database!!.execSQL(
            ("CREATE TABLE IF NOT EXISTS " + notiTable
                    + " (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR,message VARCHAR,date VARCHAR,time VARCHAR,isclose INT(4),isshow INT(4) default 0,type VARCHAR,bm VARCHAR,ntype VARCHAR,url VARCHAR);")
        )


        //Loading Ad...
        if (AppUtils.isOnline(this)) {
            // Skipped when offline, which leaves interstitialAd null for this activity's lifetime,
            // so the exit paths skip the ad.
            AppLovinSdk.getInstance(applicationContext).mediationProvider = "max"
            //Initialize the AppLovin SDK
            AppLovinSdk.initializeSdk(applicationContext
            ) {
                // AppLovin SDK is initialized, start loading ads
                setupInterstitialAd()
            }
        }

        val header = navigationView.getHeaderView(0)
        var version_name: TextView? = null
        var version_code: TextView? = null
        // The header views are optional. Missing ones leave the version labels unset through the
        // safe calls below.
        if (header != null) {
            version_name = header.findViewById<View>(R.id.version_name) as? TextView
            version_code = header.findViewById<View>(R.id.version_code) as? TextView
        }
        version_name?.text = "V_Name : " + AppUtils.getVersionName(this)
        version_code?.text = "V_Code : " + AppUtils.getVersionCode(this)

        //On Navigation View Clicked
        navigationView.setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.disclaimer -> {
                    showDisclaimer()
                }
                R.id.settings -> {
                    showSettingsDialog()
                }
                R.id.feedback -> {
                    showFeedbackDialog()
                }
                R.id.privacy -> {
                    openPrivacyPolicy()
                }
                R.id.rate_us -> {
                    openPlayStore()
                }
                R.id.share_app -> {
                    shareApp()
                }
                R.id.notification -> {
                    val intent = Intent(this@MainActivity, Noti_Fragment::class.java)
                    intent.putExtra("toolname", "அறிவிப்புகள்")
                    startActivity(intent)
                }
            }
            // Every item, matched or not, closes the drawer and returns true, which marks it as
            // selected.
            drawer.closeDrawer(GravityCompat.START)
            true
        }

        // Logs and stores the screen metrics
        logScreenMetrics()

        // Created here because onResume registers it with !! and runs right after onCreate.
        registrationReceiver = RegistrationReceiver()

        // Recorded once, on the first launch. checkForAppUpdate measures the 10-day review delay
        // from this value.
        if (prefsHelper.getString(this, "review_time") == "") {
            val c = Calendar.getInstance()
            val timeInMilliseconds = c.timeInMillis
            prefsHelper.putString(this, "review_time", "" + timeInMilliseconds)
        }
        checkForAppUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the ad and closes the database opened in onCreate. A progress dialog that is
        // still showing is dismissed so it doesn't outlive the activity.
        if (interstitialAd != null) {
            interstitialAd!!.destroy()
        }
        database?.close()

        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    override fun onPause() {
        // Pairs with the registration in onResume, so the receiver is active only while the
        // activity is resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver!!)
        super.onPause()
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()

        // Counts rows not yet closed. For example, 0 hides the badge, 5 shows "5" and 12 shows
        // "9+".
        val cursor = database!!.rawQuery("Select id from " + notiTable + " where isclose='0'", null)
        cursor.moveToFirst()
        if (cursor.count == 0) {
            notificationCount!!.visibility = View.GONE
        } else if (cursor.count <= 9) {
            notificationCount!!.visibility = View.VISIBLE
            notificationCount!!.text = cursor.count.toString()
        } else if (cursor.count > 9) {
            notificationCount!!.visibility = View.VISIBLE
            notificationCount!!.text = "9+"
        }
        cursor.close()
        // A registrationComplete broadcast sent while the activity is paused reaches no receiver
        // here, because registration lasts only from onResume to onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            registrationReceiver!!,
            IntentFilter("registrationComplete")
        )
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * A blocking post, called on FeedbackSender threads. The feedback is URL-encoded as UTF-8
     * before going into the JSON, so "a b" becomes "a+b", while the email is sent as typed. A JSON
     * error still sends the partial object. An IOException is only printed, and the calling thread
     * drops any other Exception.
     */
    fun sendFeedback(content: String, email: String) {
        try {

            val client = PostClient()

            //Request
            val content_en = URLEncoder.encode(content, "UTF-8")

            val requester = JSONObject()
            try {
                requester.put("type", "Iyyappan History")
                requester.put("feedback", content_en)
                requester.put("email", email)
                // The version code is sent as a string, not a number.
                requester.put("vcode", "${AppUtils.getVersionCode(this@MainActivity)}")
                requester.put("model", AppUtils.getDeviceInfo())
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }

            //Response
            val response = client.post("https://apps.example/apps/appfeedback.php", requester)

            println("response : $response")

        } catch (errors: IOException) {
            System.err.println(errors)
        }

    }

}
