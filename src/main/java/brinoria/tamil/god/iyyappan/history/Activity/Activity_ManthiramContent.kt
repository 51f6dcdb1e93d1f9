/*
 * Shows one mantra passed in through the launching intent, with a part heading and a title, and
 * lets the reader copy it, share it to a chosen app, change text size and switch night mode. Text
 * size, night mode and an ad-open counter are kept through PrefsHelper and read again on each
 * open, so choices carry over between visits. When the device is online, the AppLovin SDK is
 * started and every third start loads an interstitial ad. The back handler shows an exit dialog
 * only while that ad is ready; confirming shows the ad, and closing the ad finishes the screen.
 */
package brinoria.tamil.god.iyyappan.history.Activity

import android.annotation.SuppressLint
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
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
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
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import app.util.AppUtils
import app.util.PrefsHelper
import brinoria.tamil.god.iyyappan.history.R
import brinoria.tamil.god.iyyappan.history.Activity.ActivityViewPager.ViewHolder

/**
 * Screen for one mantra; the copy, share and settings buttons, the bottom bar and the back
 * handling all read the fields set up in onCreate.
 */
class Activity_ManthiramContent : AppCompatActivity() {

    /**
     * Each instance holds its own views and mantra, so a second open copy of this screen leaves
     * them alone.
     */
        private lateinit var part_text: TextView
        private lateinit var content_text: TextView
        private lateinit var label: TextView
        /**
         * Filled from the intent extras in onCreate and reused by copy and share, so those texts
         * match what is on screen.
         */
        private var content: String?=null
        private var part: String?=null
        private var toolname: String?=null
        private lateinit var settings: ImageView
        private lateinit var copy: ImageView
        private lateinit var share: ImageView
        private lateinit var seekBar: SeekBar
        private lateinit var Toolbar_title:TextView
        /**
         * Holds the preference keys "textsizewebview", "night_mode" and "noti_ads_shown", shared
         * by onCreate and the settings dialog.
         */
        private val prefs = PrefsHelper()


    /**
     * Filled each time the share dialog opens; the adapter and the row click listener both index
     * into this same list, so it must be set before the adapter is attached.
     */
    var share_apps: List<ResolveInfo>? = null
    private lateinit var contentLayout:RelativeLayout
    private lateinit var bottomBar:RelativeLayout
    /**
     * Stays null unless the ad counter reaches its turn; the back callback and onDestroy both
     * check for null before using it.
     */
    private var interstitialAd: MaxInterstitialAd? = null

        @SuppressLint("ResourceType")
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            setContentView(R.layout.activity_manthiram_content)
            val extra = intent
            // The launching code must pass "part", "content" and "toolname"; a missing extra gives
            // null here.
            part = extra.getStringExtra("part")
            content = extra.getStringExtra("content")
            toolname = extra.getStringExtra("toolname")

            // Adding this block to handle back press
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        val toolbar = findViewById<Toolbar>(R.id.tool_id)
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The arrow goes through the back dispatcher, so it follows the same rule as the system
        // back key and may show the exit dialog.
        toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        part_text = findViewById(R.id.text1)
        content_text = findViewById(R.id.text2)
        label = findViewById(R.id.label)
        Toolbar_title = findViewById(R.id.toolbar_title)
        settings = findViewById(R.id.settings)
        copy = findViewById(R.id.copy)
        share = findViewById(R.id.share)
        contentLayout = findViewById(R.id.content_relative)
        bottomBar = findViewById(R.id.relative2)


        Toolbar_title.text = toolname
        part_text.text = part
        content_text.text = content

            // A size never stored reads as 0, so the default of 20 is stored first.
            if (prefs.getInt(this, "textsizewebview") == 0) {
                prefs.putInt(this, "textsizewebview", 20)
            }
            // TextView.textSize takes scaled pixels, so the stored value 20 shows as 20sp in both
            // text views.
            part_text.textSize = prefs.getInt(this, "textsizewebview").toFloat()
            content_text.textSize = prefs.getInt(this, "textsizewebview").toFloat()

        settings.setOnClickListener { showSettingsDialog() }
            copy.setOnClickListener { copyContent() }
            share.setOnClickListener { showShareDialog() }

            // Only the dark theme is applied here; any other stored value leaves the colours from
            // the layout.
            if (prefs.getInt(applicationContext, "night_mode") == 1) {
                contentLayout.setBackgroundResource(R.drawable.black_back)
                label.setBackgroundColor(Color.WHITE)
                part_text.setTextColor(Color.WHITE)
                content_text.setTextColor(Color.WHITE)

            }

            val nest_scrollview = findViewById<NestedScrollView>(R.id.nestedscroll)

            // A positive difference means the content moved down, so the bar hides; a difference
            // of zero or less shows it again.
            nest_scrollview.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                // Calculate the scroll direction
                val scrollDifference = scrollY - oldScrollY

                // Hide the RelativeLayout when scrolling down, show it when scrolling up
                if (scrollDifference > 0) {
                    // Scrolling down
                    bottomBar.visibility = View.GONE
                } else {
                    // Scrolling up
                    bottomBar.visibility = View.VISIBLE
                }
            })

            // The SDK is started only when online, so offline opens leave the counter unchanged
            // and never create an ad.
            if (AppUtils.isOnline(this)){
                AppLovinSdk.getInstance(applicationContext).mediationProvider = "max"
                AppLovinSdk.initializeSdk(applicationContext) {

                    // The counter runs 0 to 1 to 2; on the open that finds 2 it resets to 0 and
                    // loads an ad, so an ad loads on every third online open.
                    if (prefs.getInt(this,"noti_ads_shown") == 2){
                        prefs.putInt(this,"noti_ads_shown",0)
                        loadInterstitialAd()
                    }
                    else{
                        prefs.putInt(this,"noti_ads_shown",prefs.getInt(this,"noti_ads_shown")+1)
                    }

                }
            }


        }

        /**
         * Frees the ad object if one was created, since it was built with this activity.
         */
        override fun onDestroy() {
            super.onDestroy()

                if (interstitialAd != null) {
                    // Destroy the current MaxInterstitialAd object
                    interstitialAd!!.destroy()
                }
            }
        /**
         * The home item finishes directly, without the exit dialog.
         */
        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            // Handle item selection
            when (item.itemId) {
                android.R.id.home -> {
                    // Handle back button press here (e.g., navigate back to the previous activity)
                    finish()
                }
            }
            return super.onOptionsItemSelected(item)
        }


    /**
     * Enabled from the start, so every back press comes here; without a ready ad the screen just
     * closes.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Handle the back button press
            if (interstitialAd != null && interstitialAd!!.isReady){
                showExitDialog()
            }
            else{
                finish()
            }
        }
    }

    /**
     * Copies the part and mantra into the clipboard wrapped in a fixed Tamil introduction, a link
     * and the app_promo string, under the clip label "webView".
     */
    private fun copyContent()

    {
        showToast("தகவல் நகல் செய்யப்பட்டது")
        /* The below code is used to copy the content */
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText("webView","அருவியின் ஐயப்பனின் வரலாறு மற்றும் விரத முறைகள் செயலி வாயிலாக இந்த தகவல் பகிரப்பட்டுள்ளது. செயலியை தரவிறக்கம் செய்ய இங்கே கிளிக் செய்யவும். https://link.example/app-copy \n\n\n$part\n\n$content\n\n${getString(R.string.app_promo)} https://link.example/app-copy")
        clipboard!!.setPrimaryClip(clip)
    }

    /**
     * Inflates the custom toast layout and shows it centred vertically for the long duration.
     */
    private fun showToast(message: String) {
        val inflater = layoutInflater
        val layout = inflater.inflate(R.layout.toast_layout, findViewById<View>(R.id.toast_layout_root) as? ViewGroup)

        val textView: TextView = layout.findViewById(R.id.text)
        textView.text = message

        val toast = Toast(applicationContext)
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }

    /**
     * Creates the ad for the unit id in AppUtils.keyTwo and starts loading; the ad is only shown
     * later from the exit dialog.
     */
    private fun loadInterstitialAd() {

        interstitialAd = MaxInterstitialAd(AppUtils.keyTwo, this@Activity_ManthiramContent)

        interstitialAd?.let {
            it.setListener(object : MaxAdListener{
                override fun onAdLoaded(ad: MaxAd) {
                    Log.e("noti_Ins_Ad","interstitial_Ad_Loded")
                }

                override fun onAdDisplayed(ad: MaxAd) {
                }

                // The ad appears only after the user confirms leaving, so closing it ends the
                // screen.
                override fun onAdHidden(ad: MaxAd) {

                    finish()
                }

                override fun onAdClicked(ad: MaxAd) {

                }

                // A failed load is only logged; the ad object stays, but isReady stays false, so
                // back presses finish without the dialog.
                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    Log.e("noti_Ins_Ad_LoadFailed","interstitial_ad_LoadFailed $adUnitId")
                    Log.e("noti_Ins_AdLoadFailed","interstitialLoadFailed${error.message}")
                    Log.e("noti_Ins_Ad_Load_Failed","interstitialLoadFailed${error.code}")

                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    Log.e("noti_Ins_Ad_DisplayFailed","interstitial_ad_DisplayFailed$ad")
                    Log.e("noti_Ins_AdDisplayFailed","interstitialDisplayFailed$error")
                    // The user has already confirmed leaving, so the screen closes without the ad.
                    finish()
                }
            })
        }
        interstitialAd?.loadAd()

    }
    /**
     * Builds a fresh dialog on each tap, with a slider for text size and both a switch and a
     * clickable row for night mode.
     */
    @SuppressLint("Range")
    private fun showSettingsDialog() {
        val dialog = Dialog(this, R.style.CustomDialoground)
        dialog.setContentView(R.layout.popupmenu_setting)

        val textSizeHeader: TextView = dialog.findViewById(R.id.text_font_size)
        val modes: LinearLayout = dialog.findViewById(R.id.modes)
        val textSizeCount: TextView = dialog.findViewById(R.id.count)
        val text_reading: TextView = dialog.findViewById(R.id.reading)
        // The field is reassigned each time the dialog opens, so it always points at the slider of
        // the latest dialog.
        seekBar = dialog.findViewById(R.id.seekbar)
        val check: Switch = dialog.findViewById(R.id.check)

        if (prefs.getInt(applicationContext, "night_mode") == 1) check.isChecked = true else check.isChecked=false

        // Progress 0 to 16 plus 14 gives sizes 14 to 30; a stored 20 puts the thumb at 6.
        seekBar.max = 16
        seekBar.progress = prefs.getInt(this, "textsizewebview") - 14

        textSizeCount.text = prefs.getInt(this, "textsizewebview").toString()

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Starts from the current position so releasing without a change keeps the size
            private var progressChangedValue = seekBar.progress + 14

            // Each move stores and applies the size at once; dragging to 10 saves and shows 24.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Use progressChangedValue as the setting value
                progressChangedValue = progress + 14
                textSizeCount.text = progressChangedValue.toString()
                prefs.putInt(this@Activity_ManthiramContent, "textsizewebview", progressChangedValue)


                val textSize = progressChangedValue
                    part_text.textSize = textSize.toFloat()
                    content_text.textSize = textSize.toFloat()

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Optionally, you can handle events when the user touches the SeekBar

            }

            // Releasing the thumb applies the last value again and closes the dialog.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Use `progressChangedValue` whenever you need it
                textSizeCount.text = progressChangedValue.toString()


                    part_text.textSize = progressChangedValue.toFloat()
                    content_text.textSize = progressChangedValue.toFloat()

                dialog.dismiss()
            }
        })

        // Stores 1 or 0 and repaints: white text on the dark background, or red text on white.
        check.setOnCheckedChangeListener { buttonView, isChecked ->
            // Handle the switch state change
            if (isChecked) {
                prefs.putInt(applicationContext, "night_mode", 1)

                    contentLayout.setBackgroundResource(R.drawable.black_back)
                    label.setBackgroundColor(Color.WHITE)
                    part_text.setTextColor(Color.WHITE)
                    content_text.setTextColor(Color.WHITE)

            } else {
                prefs.putInt(applicationContext, "night_mode", 0)

                    contentLayout.setBackgroundColor(resources.getColor(R.color.colorWhite))
                    label.setBackgroundColor(Color.RED)
                    part_text.setTextColor(Color.RED)
                    content_text.setTextColor(Color.RED)

            }
        }

        // Flips the stored mode and sets the switch to match; setting the switch also fires its
        // listener above, which stores and paints the same mode.
        modes.setOnClickListener {
            // Use applicationContext here
            val context = applicationContext

            if (prefs.getInt(context, "night_mode") == 0) {
                prefs.putInt(context, "night_mode", 1)
                check.isChecked = true

                    contentLayout.setBackgroundResource(R.drawable.black_back)
                    label.setBackgroundColor(Color.WHITE)
                    part_text.setTextColor(Color.WHITE)
                    content_text.setTextColor(Color.WHITE)

            } else {
                prefs.putInt(context, "night_mode", 0)
                check.isChecked = false

                    contentLayout.setBackgroundColor(resources.getColor(R.color.colorWhite))
                    label.setBackgroundColor(Color.RED)
                    part_text.setTextColor(Color.RED)
                    content_text.setTextColor(Color.RED)

            }
        }

        // Stores the default size when none has been saved yet, though the slider and count above
        // have already read the stored value.
        if (prefs.getInt(this, "textsizewebview") == 0) {

            prefs.putInt(this, "textsizewebview", 20)

        }
        dialog.show()

    }

    /**
     * Lists every app that accepts plain text; tapping a row shares the mantra to that app and
     * closes the dialog.
     */
    private fun showShareDialog() {
            val dialog = Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
        dialog.setContentView(R.layout.share_dialog)

        val listView: ListView = dialog.findViewById(R.id.share_list)
        share_apps = findSendOptions()

            if (share_apps != null) {
            listView.adapter = ShareAppAdapter()

                // The content is captured when the dialog opens, and that value is what the row
                // click sends.
                val finalStr = content

            listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                    shareToApp(share_apps!![position], finalStr)
                dialog.dismiss()

                }

            }
        dialog.show()
    }

        /**
         * Builds the share message from a fixed Tamil introduction, a link, the part, the given
         * text and app_promo, and starts the chosen app with it.
         */
        private fun shareToApp(ri: ResolveInfo, dataFromString: String?) {
            // For WhatsApp the action is changed to ACTION_VIEW, so the message goes, encoded, in
            // the text parameter of the whatsapp URI, not in an extra.
            if (ri.activityInfo.packageName == "com.whatsapp") {
                val whatsappIntent = Intent()
                whatsappIntent.action = Intent.ACTION_SEND
                whatsappIntent.type = "text/*"
                whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, part)
                val parse:Uri = Uri.parse("whatsapp://send?text=" + Uri.encode("அருவியின் ஐயப்பன் வரலாறு மற்றும் விரத முறைகள் செயலி வாயிலாக இந்த தகவல் பகிரப்பட்டுள்ளது. செயலியை தரவிறக்கம் செய்ய இங்கே கிளிக் செய்யவும். https://link.example/app-share \n\n$part\n\n$dataFromString\n\n${getString(R.string.app_promo)} https://link.example/app-share"))
                whatsappIntent.action = Intent.ACTION_VIEW
                whatsappIntent.data = parse
                whatsappIntent.setPackage("com.whatsapp")
                startActivity(whatsappIntent)

            } else {
                // Any other app gets an ACTION_SEND with the message in EXTRA_TEXT, aimed at the
                // exact activity that the row listed.
                val share = Intent()
                share.action = Intent.ACTION_SEND
                share.putExtra(Intent.EXTRA_SUBJECT, part)
                share.putExtra(Intent.EXTRA_TEXT, "அருவியின் ஐயப்பனின் வரலாறு மற்றும் விரத முறைகள் செயலி வாயிலாக இந்த தகவல் பகிரப்பட்டுள்ளது. செயலியை தரவிறக்கம் செய்ய இங்கே கிளிக் செய்யவும். https://link.example/app-share \n\n\n$part\n\n$dataFromString\n\n${getString(R.string.app_promo)} https://link.example/app-share")
                share.component = ComponentName(ri.activityInfo.packageName, ri.activityInfo.name)
                share.type = "text/*"
                startActivity(share)

            }

        }

        /**
         * Intent matching uses the action and type, so the sample text does not change which apps
         * are found.
         */
        private fun findSendOptions(): List<ResolveInfo> {
            // Create an intent to query for share options
            val intent = Intent(Intent.ACTION_SEND, null).apply {
                putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
                type = "text/plain"
            }

            // Query the PackageManager for activities that can handle the intent
            // Flags of 0 return every activity that matches, and may return an empty list.
            val matches = packageManager.queryIntentActivities(intent, 0)

            // Return the list of share options
            return matches
        }

        /**
         * Lists share targets from share_apps, one row each with icon, label and package name.
         */
        inner class ShareAppAdapter : BaseAdapter() {
            private val packageManager :PackageManager = this@Activity_ManthiramContent.packageManager

            override fun getCount(): Int {
                return share_apps!!.size
            }

            override fun getItem(position: Int): Any {
                return share_apps!![position]
            }

            /**
             * Every row reports id 0; the click listener uses the position, not the id.
             */
            override fun getItemId(position: Int): Long {
                return 0
            }

            /**
             * A new row is inflated only when no old one is offered; a reused row brings its
             * holder back through its tag, so lookups happen once per row.
             */
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val holder: ViewHolder?
                val view: View
                if (convertView == null) {
                    holder = ViewHolder()
                    view = LayoutInflater.from(this@Activity_ManthiramContent).inflate(R.layout.layout_share_app, parent, false)

                    holder.logoView = view.findViewById(R.id.iv_logo)
                    holder.appNameView = view.findViewById(R.id.tv_app_name)
                    holder.packageNameView = view.findViewById(R.id.tv_app_package_name)

                    view.tag = holder
                } else {
                    holder = convertView.tag as ViewHolder?
                    view = convertView
                }

                val info = share_apps!![position]
                holder!!.logoView!!.setImageDrawable(info.loadIcon(packageManager))
                holder.appNameView!!.text = info.loadLabel(packageManager)
                holder.packageNameView!!.text = info.activityInfo.packageName

                return view
            }
        }

    /**
     * Called only by the back callback once the ad is ready, which ensures interstitialAd is not
     * null when OK is pressed.
     */
    fun showExitDialog() {
        val dialog =
            Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dialog.setContentView(R.layout.exit_like_dailogue)

        val textView: TextView = dialog.findViewById(R.id.txt)
        textView.text = "இந்த பகுதியிலிருந்து வெளியேற வேண்டுமா?"

        val dialogOk: Button = dialog.findViewById(R.id.dialogButtonOK)
        val dialogCancel: Button = dialog.findViewById(R.id.dialogButtonNO)

        // OK closes the dialog and shows the ad; the screen then finishes from onAdHidden, or from
        // onAdDisplayFailed if the ad cannot show.
        dialogOk.setOnClickListener {
            dialog.dismiss()

            interstitialAd!!.showAd()

        }

        // Cancel only closes the dialog and leaves the reader on this screen.
        dialogCancel.setOnClickListener {
            dialog.dismiss()

        }

        dialog.show()
    }

    }
