/*
 * Shows one part of the history text in a WebView, read from the database by the part_id extra,
 * with a bottom bar for reading settings, copying and sharing. onCreate wires the views and
 * schedules loadContent two seconds after a progress dialog appears. loadContent wraps the stored
 * HTML in a page that uses an asset font, and applies the saved text size as a zoom. Text size and
 * night mode live in PrefsHelper keys that loadContent, the settings dialog and
 * TextSizeSeekListener all read or write. A persisted counter decides when an AppLovin
 * interstitial is loaded, and leaving the screen plays it after an exit dialog only when it is
 * ready.
 */
package brinoria.tamil.god.iyyappan.history.Activity

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import database.DatabaseHelper
import app.util.AppUtils
import app.util.PrefsHelper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import brinoria.tamil.god.iyyappan.history.R

class ActivityRoot : AppCompatActivity() {
    // Loading dialog
    private var loadingDialog: AlertDialog? = null
    /**
     * Registered in onCreate with enabled set to true. The toolbar arrow is routed to the
     * dispatcher, so both the arrow and the system back press reach handleOnBackPressed.
     */
    private val backPressCallback = BackPressCallback()
    /**
     * Stays null unless the ad counter reached its threshold after SDK initialization. A non-null
     * instance whose ad is ready is what makes back show the exit dialog instead of finishing.
     */
    private var interstitialAd: MaxInterstitialAd? = null

    // Database and content
    private lateinit var dbHelper: DatabaseHelper
    /**
     * Taken from the "toolname" extra and used only as the toolbar title.
     */
    private var toolName: String? = null
    private var plainText: String? = null
    private var shareText: String? = null
    /**
     * Stays empty until loadContent runs. If no row matches partId it stays empty, and copy and
     * share then send only the fixed prefix and the promo text.
     */
    private var htmlContent: String = ""
    private var htmlPage: String = ""
    private var imageName: String? = null
    /**
     * Read from the "part_id" extra, with 0 when the extra is absent.
     */
    private var partId = 0

    // UI components
    private lateinit var toolbar: Toolbar
    private lateinit var titleView: TextView
    private lateinit var bottomLayout: RelativeLayout
    private lateinit var webView: WebView

    // Share functionality
    private var shareList: List<ResolveInfo?>? = null
    private val items: MutableList<Any> = ArrayList()
    private var prefs: PrefsHelper = PrefsHelper()
    private inner class BackPressCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Without a loaded ad there is nothing to show after confirming, so the screen closes
            // at once with no dialog.
            if (interstitialAd != null && interstitialAd!!.isReady) {
                showExitDialog()
            } else {
                finish()
            }
        }
    }

    /**
     * Each instance holds its own layout's buttons.
     */
        private var settingsButton: ImageView? = null
        private var copyButton: ImageView? = null
        private var shareButton: ImageView? = null

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        // The layout must be set before any findViewById call below, or the lookups would return
        // null.
        setContentView(R.layout.collasping_layout_trans)
        webView = findViewById(R.id.wv)
        // dbHelper must exist before loadContentDelayed, because the posted loadContent queries
        // it. partId is read a few lines later, which is fine because the query only runs two
        // seconds after this.
        dbHelper = DatabaseHelper(this)
        loadContentDelayed()
        onBackPressedDispatcher.addCallback(this, backPressCallback)

        this.toolName = intent.getStringExtra("toolname")
        this.partId = intent.getIntExtra("part_id", 0)

        this.titleView = findViewById(R.id.toolbar_title)
        titleView.setText(this.toolName)

        this.toolbar = findViewById(R.id.tool_id)
        setSupportActionBar(this.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Sends the arrow through the dispatcher so it follows the same ad and exit-dialog path as
        // a hardware back press.
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        this.bottomLayout = findViewById(R.id.relative2)

        // Bottom accessory views
        settingsButton = findViewById<ImageView>(R.id.settings)

        copyButton = findViewById<ImageView>(R.id.copy)

        shareButton = findViewById<ImageView>(R.id.share)

        settingsButton!!.setOnClickListener { showSettingsDialog() }

        copyButton!!.setOnClickListener { copyText() }

        shareButton!!.setOnClickListener { showShareDialog() }

        // Night mode is stored as 1 for dark and anything else for light. The WebView background
        // is black or white to match.
        val nightMode = prefs.getInt(this@ActivityRoot, "night_mode")
        this.webView.setBackgroundColor(Color.parseColor("#ffffff"))
        if (nightMode == 1) this.webView.setBackgroundColor(Color.parseColor("#000000"))
        else this.webView.setBackgroundColor(Color.parseColor("#ffffff"))

        this.webView.clearCache(true)
        this.webView.getSettings().setJavaScriptEnabled(true)

        val nestedScrollView = findViewById<NestedScrollView>(R.id.nestedscroll)
        // scrollY minus oldScrollY is positive while content moves up (scrolling down). For
        // example, 300 after 250 gives 50 and hides the bar. Zero or a negative difference shows
        // it again.
        nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            val dY = scrollY - oldScrollY
            if (dY > 0) {
                bottomLayout.setVisibility(View.GONE)
            } else {

                bottomLayout.setVisibility(View.VISIBLE)
            }
        })

        // The ad SDK is only initialized when online, so offline sessions never create an
        // interstitial and back always finishes directly.
        if (AppUtils.isOnline(this@ActivityRoot)) {
            AppLovinSdk.getInstance(getApplicationContext()).setMediationProvider("max")
            AppLovinSdk.initializeSdk(
                getApplicationContext(),
                AppLovinSdk.SdkInitializationListener {
                    // The counter goes 0→1→2 across initializations. On the call that reads 2 it
                    // resets to 0 and loads an ad, so an ad is prepared on every third online
                    // opening.
                    val adsShown = prefs.getInt(this@ActivityRoot, "noti_ads_shown")
                    if (adsShown == 2) {
                        prefs.putInt(this@ActivityRoot, "noti_ads_shown", 0)
                        initInterstitialAd()
                    } else {
                        prefs.putInt(
                            this@ActivityRoot,
                            "noti_ads_shown",
                            prefs.getInt(this@ActivityRoot, "noti_ads_shown") + 1
                        )
                    }
                })
        }
    }

    /**
     * Shows a loading dialog and loads the content after a delay
     */
    fun loadContentDelayed() {
        loadingDialog = AppUtils.createProgressDialog(
            this@ActivityRoot,
            "தரவிறக்கம் செய்கிறது காத்திருக்கவும்...",
            false
        )
        if (loadingDialog != null) {
            loadingDialog!!.show()
        }
        try {
            // The delay runs on the main looper, so loadContent and its WebView calls run on the
            // UI thread two seconds after the dialog shows.
            Handler(Looper.getMainLooper()).postDelayed({ loadContent() }, 2000)
        } catch (e: Exception) {
            System.out.println("tranport details " + e.message)
            e.printStackTrace()
        }

    }

    /**
     * Reads the part's content from the database and shows it
     */
    private fun loadContent() {
        // partId is an Int, so the query contains only digits. If several rows match, the loop
        // keeps the last row's values.
        val c = dbHelper.getCursor("select content,image_name from iyyappan_history where part_id=" + partId)
        while (c.getCount() != 0 && c.moveToNext()) {
            htmlContent = c.getString(c.getColumnIndexOrThrow("content"))
            imageName = c.getString(c.getColumnIndexOrThrow("image_name"))
        }
        c.close()

        // The stored HTML goes inside a page that sets a 20px base size and declares the banna
        // font from the app's assets.
        htmlPage =
            "<!DOCTYPE html> <html><head><style> body { font-size:20px; } table { font-size:20px; <font face='banna' > }</style><style> @font-face { font-family:'banna'; src: url('file:///android_asset/banna.ttf') } </style> </head> <body ><br><br><br>" + htmlContent + "</body></html>"

        // This already runs on the main thread, so runOnUiThread calls loadHtml immediately
        // instead of queuing it.
        this@ActivityRoot.runOnUiThread { loadHtml() }

        val webSettings = this@ActivityRoot.webView.getSettings()

        // A size never stored reads as 0, so the default of 20 is stored first.
        if (prefs.getInt(applicationContext, "textsizewebview") == 0) {
            prefs.putInt(applicationContext, "textsizewebview", 20)
        }
        // The stored size is scaled by 5 into a percentage. The default 20 gives a textZoom of
        // 100, and the slider's range of 14 to 30 gives 70 to 150.
        val wvtextsize = prefs.getInt(applicationContext, "textsizewebview") * 5

        webSettings.textZoom = wvtextsize

        // Returning true consumes every long press, so the WebView's own long-press handling never
        // starts.
        this@ActivityRoot.webView.setOnLongClickListener { true }

        // The progress dialog closes only after the page is handed to the WebView and the zoom is
        // applied.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * Loads HTML content
     */
    private fun loadHtml() {
        val mimeType = "text/html"
        val encoding = "utf-8"
        val htmlContentwithFont = htmlPage

        // The page is passed as a string with an empty base URL. The font is referenced by an
        // absolute android_asset path rather than a relative one.
        this.webView.loadDataWithBaseURL("", htmlContentwithFont, mimeType, encoding, null)
    }

    /**
     * Copies text to clipboard
     */
    private fun copyText() {
        // Html.fromHtml drops the markup, so the clipboard gets readable text without tags.
        plainText = Html.fromHtml(htmlContent).toString()
        showToast("தகவல் நகல் செய்யப்பட்டது")
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The clip is the fixed Tamil prefix, then the part's text, then the app_promo string,
        // separated by blank lines.
        val clip = ClipData.newPlainText(
            "webView",
            "அருவியின் ஐயப்பனின் வரலாறு மற்றும் விரத முறைகள் செயலி வாயிலாக இந்த தகவல் பகிரப்பட்டுள்ளது. செயலியை தரவிறக்கம் செய்ய இங்கே கிளிக் செய்யவும். https://link.example/copy \n\n" + plainText + "\n\n" + getString(
                R.string.app_promo
            ) + " https://link.example/copy"
        )
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Shows a toast message
     */
    private fun showToast(message: String) {
        val inflater = layoutInflater
        // The toast uses the app's toast_layout, so it sets its view and gravity by hand instead
        // of using Toast.makeText.
        val layout = inflater.inflate(R.layout.toast_layout, findViewById<ViewGroup?>(R.id.toast_layout_root))

        val text = layout.findViewById<TextView>(R.id.text)
        text.text = message

        val toast = Toast(applicationContext)
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        toast.setDuration(Toast.LENGTH_LONG)
        toast.setView(layout)
        toast.show()
    }

    /**
     * Shows exit confirmation dialog
     */
    fun showExitDialog() {
        // Only reached from the back callback when the interstitial is ready.
        val dialog = Dialog(
            this,
            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
        )
        dialog.setContentView(R.layout.exit_like_dailogue)

        val text = dialog.findViewById<TextView>(R.id.txt)
        text.setText("இந்த பகுதியிலிருந்து வெளியேற வேண்டுமா?")

        val okButton = dialog.findViewById<Button>(R.id.dialogButtonOK)
        val noButton = dialog.findViewById<Button>(R.id.dialogButtonNO)

        // Confirming does not finish here. The screen closes from onAdHidden or onAdDisplayFailed
        // once the ad is done.
        okButton.setOnClickListener {
            dialog.dismiss()
            interstitialAd!!.showAd()
        }

        noButton.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * Initializes interstitial ad
     */
    private fun initInterstitialAd() {
        // The ad unit id comes from AppUtils.keyThree.
        interstitialAd = MaxInterstitialAd(AppUtils.keyThree, this@ActivityRoot)
        interstitialAd?.setListener(object : MaxAdListener {
            override fun onAdLoaded(maxAd: MaxAd) {
                Log.e("noti_Ins_Ad", "interstitial_Ad_Loded")
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
            }

            // Closing the ad is the normal way the screen finishes after the user confirms
            // leaving.
            override fun onAdHidden(maxAd: MaxAd) {
                finish()
            }

            override fun onAdClicked(maxAd: MaxAd) { // Ad clicked
            }

            // A load failure is only logged. The instance stays non-null but never becomes ready,
            // so back keeps finishing directly.
            override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) {
                Log.e("noti_Ins_Ad_LoadFailed", "interstitial_ad_LoadFailed " + adUnitId)
                Log.e("noti_Ins_AdLoadFailed", "interstitialLoadFailed" + maxError.message)
                Log.e("noti_Ins_Ad_Load_Failed", "interstitialLoadFailed" + maxError.code)
                // Ad failed to load
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {
                Log.e("noti_Ins_Ad_DisplayFailed", "interstitial_ad_DisplayFailed" + maxAd)
                Log.e("noti_Ins_AdDisplayFailed", "interstitialDisplayFailed" + maxError)

                // Ad failed to display. The user has already confirmed leaving, so the screen
                // closes without it.
                finish()
            }
        })

        interstitialAd?.loadAd()
    }

    /**
     * Shows settings dialog
     */
    private fun showSettingsDialog() {
        // Builds the reading-settings dialog. Both controls write to the same prefs keys that
        // onCreate and loadContent read.
        val dialog = Dialog(this, R.style.CustomDialoground)
        dialog.setContentView(R.layout.popupmenu_setting)

        val tx = dialog.findViewById<TextView>(R.id.text_font_size)
        val onoff = dialog.findViewById<LinearLayout>(R.id.modes)
        val count = dialog.findViewById<TextView>(R.id.count)
        val reading = dialog.findViewById<TextView>(R.id.reading)
        val seekProgress = dialog.findViewById<SeekBar>(R.id.seekbar)
        val switchR = dialog.findViewById<Switch>(R.id.check)

        if (prefs.getInt(applicationContext, "night_mode") == 1) {
            switchR.setChecked(true)
        } else {
            switchR.setChecked(false)
        }

        // The slider is offset by 14, so it runs from 0 to 16 for sizes 14 to 30. For example, a
        // stored 20 becomes progress 6.
        seekProgress.setMax(30 - 14)
        seekProgress.setProgress(prefs.getInt(this, "textsizewebview") - 14)
        count.setText(prefs.getInt(this, "textsizewebview").toString())

        seekProgress.setOnSeekBarChangeListener(
            TextSizeSeekListener(
                count,
                this,
                dialog
            )
        )

        // Saves night mode and repaints the background immediately. This listener also runs when
        // the row click below calls setChecked and the switch's state changes.
        switchR.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                prefs.putInt(applicationContext, "night_mode", 1)

                webView.setBackgroundColor(Color.parseColor("#000000"))
            } else {
                prefs.putInt(applicationContext, "night_mode", 0)

                webView.setBackgroundColor(Color.parseColor("#ffffff"))
            }
        }

        // Tapping the whole row toggles from the stored value rather than from the switch, then
        // moves the switch to match.
        onoff.setOnClickListener {
            if (prefs.getInt(applicationContext, "night_mode") == 0) {
                prefs.putInt(applicationContext, "night_mode", 1)
                webView.setBackgroundColor(Color.parseColor("#000000"))

                switchR.setChecked(true)
            } else {
                prefs.putInt(applicationContext, "night_mode", 0)
                webView.setBackgroundColor(Color.parseColor("#ffffff"))

                switchR.setChecked(false)
            }
        }

        // Stores the default size of 20 if none is saved yet, as loadContent does.
        if (prefs.getInt(this, "textsizewebview") == 0) {
            prefs.putInt(this, "textsizewebview", 20)
        }
        dialog.show()
    }

    /**
     * Used by TextSizeSeekListener to save the chosen size.
     */
    fun getPrefs(): PrefsHelper {
        return prefs
    }

    /**
     * Used by TextSizeSeekListener to apply the zoom live.
     */
    fun getWebView(): WebView {
        return webView
    }

    /**
     * Releases the interstitial, and closes the progress dialog if the activity ends while it is
     * still showing.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (interstitialAd != null) {
            interstitialAd!!.destroy()
        }
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * Keeps the chosen size in progress between callbacks, and closes the settings dialog as soon
     * as the user releases the slider.
     */
    private class TextSizeSeekListener(
        private val textView: TextView,
        private val root: ActivityRoot,
        private val dialog: Dialog
    ) : SeekBar.OnSeekBarChangeListener {
        private var progress = 0

        override fun onProgressChanged(seekBar: SeekBar?, progressValue: Int, fromUser: Boolean) {
            // Undoes the offset from showSettingsDialog. For example, progress 6 gives size 20 and
            // a zoom of 100.
            progress = 14 + progressValue
            textView.setText(progress.toString())
            System.out.println(textView)
            // The size is saved on every change, not just on release, so loadContent picks up the
            // last position the next time it runs.
            root.getPrefs().putInt(root, "textsizewebview", progress)
            root.getWebView().getSettings().setTextZoom(progress * 5)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            textView.setText(progress.toString())
            root.getWebView().getSettings().setTextZoom(progress * 5)
            dialog.dismiss()
        }
    }





    /**
     * Lists the current shareList, so it must only be attached after queryShareTargets has filled
     * that list.
     */
    inner class ShareAppAdapter : BaseAdapter() {
        private val packageManager: PackageManager

        init {
            packageManager = getPackageManager()
        }

        override fun getCount(): Int {
            return shareList!!.size
        }

        override fun getItem(position: Int): Any {
            return shareList!!.get(position)!!
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Reuses a recycled row and its tagged ViewHolder when one is given. Otherwise it inflates
         * layout_share_app and caches its three views in a new holder.
         */
        override fun getView(position: Int, convertView: View?, parentView: ViewGroup): View? {
            var viewHolder: ViewHolder? = null
            var convertedView: View? = null

            if (convertView == null) {
                viewHolder = ViewHolder()

                convertedView = LayoutInflater.from(this@ActivityRoot)
                    .inflate(R.layout.layout_share_app, parentView, false)

                viewHolder.logo = convertedView.findViewById<ImageView?>(R.id.iv_logo)
                viewHolder.appName = convertedView.findViewById<TextView?>(R.id.tv_app_name)
                viewHolder.packageName = convertedView.findViewById<TextView?>(R.id.tv_app_package_name)
                convertedView.setTag(viewHolder)
            } else {
                viewHolder = convertView.getTag() as ViewHolder?
                convertedView = convertView
            }
            // Each row shows the target's icon, its label and its package name, all loaded through
            // the PackageManager.
            val convertToInstall = shareList!!.get(position)!!
            viewHolder!!.logo!!.setImageDrawable(convertToInstall.loadIcon(packageManager))
            viewHolder.appName!!.setText(convertToInstall.loadLabel(packageManager))
            viewHolder.packageName!!.setText(convertToInstall.activityInfo.packageName)


            return convertedView
        }
    }

    /**
     * Caches a share row's views so getView does not search for them again on each bind.
     */
    class ViewHolder {
        var logo: ImageView? = null
        var appName: TextView? = null
        var packageName: TextView? = null
    }

    /**
     * If the home item reaches this method, the screen finishes directly without going through the
     * back callback or its ad dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows share dialog
     */
    private fun showShareDialog() {
        // The share text is captured when the dialog opens, from whatever htmlContent holds at
        // that moment.
        shareText = Html.fromHtml(htmlContent).toString()

        val dialog =
            Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
        dialog.setContentView(R.layout.share_dialog)

        val shareAppList = dialog.findViewById<ListView>(R.id.share_list)
        // The list is refreshed on each open. An empty result still shows the dialog, just with no
        // rows.
        shareList = queryShareTargets()
        if (shareList != null) {
            shareAppList.setAdapter(ShareAppAdapter())
            // The click position indexes the same shareList the adapter shows, so the chosen row
            // maps to its ResolveInfo.
            shareAppList.setOnItemClickListener { _, _, position, _ ->
                val info = shareList!!.get(position)
                shareToApp(info!!, shareText!!)
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Shares content to a specific app
     */
    private fun shareToApp(info: ResolveInfo, messageModel: String) {
        val targetApplicationPackageName = info.activityInfo.packageName
        if (targetApplicationPackageName == "com.whatsapp") {
            val waIntent = Intent()
            waIntent.setAction(Intent.ACTION_SEND)
            waIntent.setType("text/*")
            waIntent.putExtra(Intent.EXTRA_SUBJECT, "")

            val uri =
                "whatsapp://send?text=" + Uri.encode("அருவியின் ஐயப்பனின் வரலாறு மற்றும் விரத முறைகள் செயலி வாயிலாக இந்த தகவல் பகிரப்பட்டுள்ளது. செயலியை தரவிறக்கம் செய்ய இங்கே கிளிக் செய்யவும். https://link.example/share \n\n" + messageModel + "\n\n" +
                        getString(R.string.app_promo) +
                        " https://link.example/share")

            waIntent.setAction(Intent.ACTION_VIEW)
            waIntent.setData(Uri.parse(uri))

            waIntent.setPackage("com.whatsapp")
            startActivity(waIntent)
        } else {
            // Every other target gets ACTION_SEND with the text in EXTRA_TEXT and the app name as
            // subject. The component is set explicitly, so the chosen activity receives it without
            // a chooser.
            val txtIntent = Intent()
            txtIntent.setAction(Intent.ACTION_SEND)
            txtIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name))
            txtIntent.putExtra(
                Intent.EXTRA_TEXT,
                "அருவியின் ஐயப்பனின் வரலாறு மற்றும் விரத முறைகள் செயலி வாயிலாக இந்த தகவல் பகிரப்பட்டுள்ளது. செயலியை தரவிறக்கம் செய்ய இங்கே கிளிக் செய்யவும். https://link.example/share \n\n" + messageModel + "\n\n" +
                        getString(R.string.app_promo) +
                        " https://link.example/share"
            )
            txtIntent.setComponent(
                ComponentName(
                    info.activityInfo.packageName,
                    info.activityInfo.name
                )
            )
            txtIntent.setType("text/*")
            startActivity(txtIntent)
        }
    }

    /**
     * Queries available share targets
     */
    private fun queryShareTargets(): MutableList<ResolveInfo?>? {
        // Matching uses only the SEND action and the text/plain type. The sample extra has no
        // effect on which activities are returned.
        val queryIntent =
            Intent(Intent.ACTION_SEND, null)
        queryIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
        queryIntent.setType("text/plain")

        return packageManager.queryIntentActivities(queryIntent, 0)
    }

    /**
     * Exposes the targets from the last share-dialog query, or null before the first one.
     */
    fun getShareList(): List<ResolveInfo?>? {
        return shareList
    }
}
