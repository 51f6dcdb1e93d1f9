/*
 * Shows every stored page of one history part in a swipeable pager, with a counter and prev/next
 * arrows, and lets the reader copy or share the current page and set text size and night mode.
 * onCreate reads the part's rows into `pages`, and PageAdapter builds one WebView page per row
 * from that list. Text size and night mode are read from the shared `prefs` each time a page is
 * built, so the settings code re-attaches the adapter to rebuild pages after each change. An
 * AppLovin MAX interstitial may be loaded; back then either asks before leaving or closes at once.
 */
package brinoria.tamil.god.iyyappan.history.Activity

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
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
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk

import database.DatabaseHelper

import app.util.AppUtils
import util.PageItem
import app.util.PrefsHelper
import app.util.TextFormatter

import brinoria.tamil.god.iyyappan.history.R

class ActivityViewPager : AppCompatActivity() {

    /**
     * Scratch values for the cursor loop in onCreate; after it they hold the last row read.
     */
    private var content: String? = null
    private var imageName: String? = null
    private var partName: String? = null
    private var partId = 0
    private var position = 0
    private var toolName: String? = null
    private lateinit var toolbar: Toolbar
    private lateinit var db: DatabaseHelper
    /**
     * Activities that accept plain-text sends, filled when the share dialog opens and read by
     * ShareAppAdapter and the item click.
     */
    var shareList: List<ResolveInfo>? = null
    /**
     * Index of the page last reported by onPageScrolled; the settings code uses it to return to
     * the same page after re-attaching the adapter.
     */
    var currentPosition = 0
    /**
     * Copy and share read this, and it is assigned only in onPageScrolled.
     */
    lateinit var currentPage: PageItem
    /**
     * Bottom navigation bar, shown on every page change and hidden or shown again by each page's
     * scroll listener.
     */
    lateinit var navLayout: RelativeLayout
    private var shareText: String? = null

    /**
     * Non-null only after loadInterstitial runs; the back callback and onDestroy both check it.
     */
    private var interstitialAd: MaxInterstitialAd? = null
    private var webView: WebView? = null
    var pages: ArrayList<PageItem> = ArrayList()
    companion object {
        // Kept in the companion so the nested TextSizeListener can reach it without an activity
        // reference.
        private val prefs = PrefsHelper()
    }

    private fun clearPages() {
        pages.clear()
    }

    /**
     * Creates the ad with the unit id from AppUtils.keyTwo, attaches the listener, then starts
     * loading. The ad is not shown here; showExitDialog shows it when the reader confirms leaving.
     */
    private fun loadInterstitial() {
        interstitialAd = MaxInterstitialAd(AppUtils.keyTwo, this)
        val adListener: MaxAdListener = object : MaxAdListener {
            override fun onAdLoaded(maxAd: MaxAd) {
                Log.e("noti_Ins_Ad", "interstitial_Ad_Loded")
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
            }

            override fun onAdClicked(maxAd: MaxAd) {
            }

            // Closing the ad is what ends the screen after the reader has confirmed exit.
            override fun onAdHidden(maxAd: MaxAd) {
                finish()
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {
                Log.e("noti_Ins_Ad_DisplayFailed", "interstitial_ad_DisplayFailed$maxAd")
                Log.e("noti_Ins_AdDisplayFailed", "interstitialDisplayFailed$maxError")
                // The reader has already agreed to leave, so the screen closes without the ad.
                finish()
            }

            // Only logs; interstitialAd stays non-null but never becomes ready, so back simply
            // finishes.
            override fun onAdLoadFailed(unitId: String, maxError: MaxError) {
                Log.e("noti_Ins_Ad_LoadFailed", "interstitial_ad_LoadFailed $unitId")
                Log.e("noti_Ins_AdLoadFailed", "interstitialLoadFailed" + maxError.message)
                Log.e("noti_Ins_Ad_Load_Failed", "interstitialLoadFailed" + maxError.code)
            }
        }
        if (interstitialAd != null) {
            interstitialAd!!.setListener(adListener)
        }
        if (interstitialAd != null) {
            interstitialAd!!.loadAd()
        }
    }

    /**
     * Registered in onCreate, so both the system back and the toolbar arrow come here. The exit
     * dialog appears only when a loaded ad is ready; in every other case the screen closes at
     * once.
     */
    private val backPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (interstitialAd != null) {
                    if (interstitialAd!!.isReady) {
                        showExitDialog()
                    } else {
                        finish()
                    }
                } else {
                    finish()
                }
            }
        }
    lateinit var pagerAdapter: PageAdapter
    private lateinit var viewPager: ViewPager
    /**
     * Steps run in order: load rows, set the default text size, bind the pager, set the arrows,
     * wire the listeners, then set up ads if the device is online.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_viewpager)
        // Each instance keeps its own `pages`, emptied before this part's rows are added.
        clearPages()
        db = DatabaseHelper(this)
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        toolName = intent.getStringExtra("toolname")
        // A missing part_id falls back to 1 and a missing position to 0.
        partId = intent.getIntExtra("part_id", 1)
        position = intent.getIntExtra("position", 0)
        toolbar = findViewById<Toolbar>(R.id.tool_id)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        // partId is an Int, so the query text holds only digits for it; each matching row becomes
        // one PageItem, in cursor order.
        val cursor = db.getCursor("select part,content,image_name from iyyappan_history where part_id=$partId")
        while (cursor.moveToNext()) {
            partName = cursor.getString(cursor.getColumnIndex("part"))
            content = cursor.getString(cursor.getColumnIndex("content"))
            imageName = cursor.getString(cursor.getColumnIndex("image_name"))
            pages.add(PageItem(partName, content, imageName))
        }
        cursor.close()
        // A size never stored reads as 0, so the default of 20 is stored before any page is built.
        if (prefs.getValue(this, "textsizewebview") == 0) {
            prefs.setValue(this, "textsizewebview", 20)
        }
        val currentPos = findViewById<TextView>(R.id.count)
        val back = findViewById<ImageView>(R.id.back)
        val next = findViewById<ImageView>(R.id.next)
        val copy = findViewById<ImageView>(R.id.copy)
        val share = findViewById<ImageView>(R.id.share)
        val title = findViewById<TextView>(R.id.toolbar_title)
        navLayout = findViewById<RelativeLayout>(R.id.relative2)
        webView = findViewById<WebView>(R.id.wv)
        viewPager = findViewById<ViewPager>(R.id.viewpager)
        // The adapter holds this same `pages` list, so page count and page order follow the query
        // result.
        pagerAdapter = PageAdapter(this, pages)
        viewPager.adapter = pagerAdapter
        // Opens on the page index passed in the intent, for example position 2 opens the third
        // page.
        viewPager.currentItem = position
        navLayout.visibility = View.VISIBLE
        title.text = toolName
        // With one page both arrows are hidden; otherwise the first page hides back and the page
        // matching the intent position hides next.
        if (pages.size == 1) {
            next.visibility = View.INVISIBLE
            back.visibility = View.INVISIBLE
        } else {
            if (viewPager.currentItem == 0) {
                back.visibility = View.INVISIBLE
            } else if (pages.size - 1 == position) {
                next.visibility = View.INVISIBLE
                back.visibility = View.VISIBLE
            } else {
                next.visibility = View.VISIBLE
                back.visibility = View.VISIBLE
            }
        }
        // Moves one page left; ViewPager keeps currentItem within 0 and count minus 1, so a press
        // at the first page stays on page 0.
        back.setOnClickListener {
            navLayout.visibility = View.VISIBLE
            viewPager.currentItem = viewPager.currentItem - 1
            if (pages.size == 1) {
                next.visibility = View.INVISIBLE
                back.visibility = View.INVISIBLE
            } else {
                if (pages.size == 2) {
                    back.visibility = View.INVISIBLE
                    next.visibility = View.VISIBLE
                } else {
                    if (viewPager.currentItem == 0) {
                        back.visibility = View.INVISIBLE
                    } else if (pages.size - 1 == position) {
                        next.visibility = View.INVISIBLE
                        back.visibility = View.VISIBLE
                    } else {
                        next.visibility = View.VISIBLE
                        back.visibility = View.VISIBLE
                    }
                }
            }
        }
        // Moves one page right and then redoes the arrow visibility by the same rules as the back
        // arrow.
        next.setOnClickListener {
            navLayout.visibility = View.VISIBLE
            viewPager.currentItem = viewPager.currentItem + 1
            if (pages.size == 1) {
                next.visibility = View.INVISIBLE
                back.visibility = View.INVISIBLE
            } else {
                if (pages.size == 2) {
                    back.visibility = View.INVISIBLE
                    next.visibility = View.VISIBLE
                } else {
                    if (viewPager.currentItem == 0) {
                        back.visibility = View.INVISIBLE
                    } else if (pages.size - 1 == position) {
                        next.visibility = View.INVISIBLE
                        back.visibility = View.VISIBLE
                    } else {
                        next.visibility = View.VISIBLE
                        back.visibility = View.VISIBLE
                    }
                }
            }
        }
        // Page state is updated in onPageScrolled, which fires repeatedly during a swipe and not
        // only when a page settles.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                navLayout.visibility = View.VISIBLE
                currentPosition = position
                currentPage = pages[currentPosition]
                // Shows a one-based counter, for example position 2 of 7 pages gives "3/7".
                currentPos.text = (position + 1).toString() + "/" + pages.size
                if (pages.size == 1) {
                    next.visibility = View.INVISIBLE
                    back.visibility = View.INVISIBLE
                } else {
                    if (viewPager.currentItem == 0) {
                        back.visibility = View.INVISIBLE
                    } else if (pages.size - 1 == position) {
                        next.visibility = View.INVISIBLE
                        back.visibility = View.VISIBLE
                    } else {
                        next.visibility = View.VISIBLE
                        back.visibility = View.VISIBLE
                    }
                }
            }

            override fun onPageSelected(state: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Opens the text-size and night-mode dialog.
        findViewById<ImageView>(R.id.settings).setOnClickListener { showSettingsDialog() }
        copy.setOnClickListener {
            // Strips the page's HTML to plain text before formatting it for the clipboard.
            shareText = Html.fromHtml(currentPage.content).toString()

            val partText = currentPage.partName

            // Result is the part name, a blank line, then the formatted body. A raw string with
            // trimIndent would keep its indent here, since the body's own lines start unindented.
            shareText = "$partText\n\n${TextFormatter.format(0, shareText!!)}"

            showToast("தகவல் நகல் செய்யப்பட்டது")
            val clipBoard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // The clip is a fixed Tamil lead-in, the part text, then the app_promo string,
            // separated by blank lines.
            val clipData: ClipData = ClipData.newPlainText("webView", "Acme ஐயப்பனின் வரலாறு மற்றும் விரத முறைகள் செயலி வாயிலாக இந்த தகவல் பகிரப்பட்டுள்ளது. செயலியை தரவிறக்கம் செய்ய இங்கே கிளிக் செய்யவும். https://download.example/app1 \n\n"
                    + shareText + "\n\n" + getString(R.string.app_promo) + " https://download.example/app1")

            clipBoard.setPrimaryClip(clipData)
        }
        share.setOnClickListener {
            shareText = Html.fromHtml(currentPage.content).toString()

            val partText = currentPage.partName

            shareText = "$partText\n\n${TextFormatter.format(0, shareText!!)}"

            // Builds the list dialog each time share is pressed, so the target list is queried
            // fresh every time.
            val dialog = Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
            dialog.setContentView(R.layout.share_dialog)
            val shareApplst = dialog.findViewById<ListView>(R.id.share_list)
            // The list stays empty when shareList is null, and the dialog still shows.
            shareList = queryShareTargets()
            if (shareList != null) {
                shareApplst.adapter = ShareAppAdapter()
                shareApplst.setOnItemClickListener { _, _, pos, _ ->
                    val target = shareList!![pos]
                    // shareText was set above in this same click, so it is non-null when an item
                    // is tapped.
                    shareTo(target, shareText!!)
                    dialog.dismiss()
                }
            }
            dialog.show()
        }
        // Ads are set up only when AppUtils.isOnline reports a connection; offline, the visit
        // counter is not touched.
        if (AppUtils.isOnline(this)) {
            AppLovinSdk.getInstance(applicationContext).mediationProvider = "max"
            AppLovinSdk.initializeSdk(applicationContext) {
                // Load an interstitial only on every third visit
                if (prefs.getValue(this, "noti_ads_shown") == 2) {
                    prefs.setValue(this, "noti_ads_shown", 0)
                    loadInterstitial()
                } else {
                    // The counter steps 0, 1, 2 on three online visits; at 2 it resets to 0 and
                    // loads an ad instead.
                    prefs.setValue(this, "noti_ads_shown", prefs.getValue(this, "noti_ads_shown") + 1)
                }
            }
        }
    }

    /**
     * Builds the settings dialog from the stored text size and night mode; each change is stored
     * first, and then the adapter is re-attached so every page is rebuilt with the new value.
     */
    private fun showSettingsDialog() {
        val settingsDialog = Dialog(this, R.style.CustomDialoground)
        settingsDialog.setContentView(R.layout.popupmenu_setting)
        val fontSize = settingsDialog.findViewById<TextView>(R.id.text_font_size)
        val modes = settingsDialog.findViewById<LinearLayout>(R.id.modes)
        val textView = settingsDialog.findViewById<TextView>(R.id.count)
        val textView1 = settingsDialog.findViewById<TextView>(R.id.reading)
        val seekBar = settingsDialog.findViewById<SeekBar>(R.id.seekbar)
        val nightSwitch = settingsDialog.findViewById<Switch>(R.id.check)
        // Night mode is stored as 1 for on and 0 for off.
        if (prefs.getValue(applicationContext, "night_mode") == 1) {
            nightSwitch.isChecked = true
        } else {
            nightSwitch.isChecked = false
        }
        // Progress 0 to 16 maps to text size 14 to 30; for example a stored size of 20 puts the
        // bar at 6.
        seekBar.max = 16
        seekBar.progress = prefs.getValue(this, "textsizewebview") - 14
        textView.text = prefs.getValue(this, "textsizewebview").toString()
        // The listener stores each new size and dismisses this dialog when the reader lets go of
        // the bar.
        seekBar.setOnSeekBarChangeListener(TextSizeListener(textView, this, settingsDialog))
        // Setting the adapter again makes ViewPager call instantiateItem anew, which reads the new
        // night_mode; currentItem is then restored, since re-attaching would otherwise return to
        // page 0.
        nightSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                prefs.setValue(applicationContext, "night_mode", 1)
                viewPager.adapter = pagerAdapter
                viewPager.currentItem = currentPosition
            } else {
                prefs.setValue(applicationContext, "night_mode", 0)
                viewPager.adapter = pagerAdapter
                viewPager.currentItem = currentPosition
            }
        }
        // Tapping the row flips the stored mode and sets the switch to match, which also runs the
        // switch listener above.
        modes.setOnClickListener {
            if (prefs.getValue(applicationContext, "night_mode") == 0) {
                prefs.setValue(applicationContext, "night_mode", 1)
                nightSwitch.isChecked = true
                viewPager.adapter = pagerAdapter
                viewPager.currentItem = currentPosition
            } else {
                prefs.setValue(applicationContext, "night_mode", 0)
                nightSwitch.isChecked = false
                viewPager.adapter = pagerAdapter
                viewPager.currentItem = currentPosition
            }
        }
        // Runs after the bar and label have already been set from the stored value.
        if (prefs.getValue(this, "textsizewebview") == 0) {
            prefs.setValue(this, "textsizewebview", 14)
        }
        settingsDialog.show()
    }

    /**
     * Releases the interstitial if one was created.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (interstitialAd != null) {
            interstitialAd!!.destroy()
        }
    }

    /**
     * Inner class so each page's scroll listener can toggle the activity's navLayout.
     */
    inner class PageAdapter(private val context: Context, dataObjectList: ArrayList<PageItem>) : PagerAdapter() {
        private val inflater: LayoutInflater
        private var dataList = ArrayList<PageItem>()
        private var fontResId = "2131951698"
        override fun getCount(): Int {
            return dataList.size
        }

        /**
         * instantiateItem returns the inflated layout itself as the key, so identity comparison
         * suffices.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        /**
         * Builds one page: header image, HTML body in a WebView styled by the current prefs, and a
         * scroll listener, then adds it to the container.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val layout = inflater.inflate(R.layout.history_content, container, false)
            val mimageview = layout.findViewById<ImageView>(R.id.expandedImage)
            val imageName = dataList[position].imageName
            // The image name minus its ".webp" part is looked up as a drawable, for example
            // "temple.webp" resolves to drawable "temple"; a null or empty name uses
            // R.drawable.ayyappa.
            if (imageName != null && imageName.isNotEmpty()) {
                mimageview.setImageResource(context.resources.getIdentifier(imageName.replace(".webp".toRegex(), ""), "drawable", context.packageName))
            } else {
                mimageview.setImageResource(R.drawable.ayyappa)
            }
            val webView = layout.findViewById<WebView>(R.id.wv)
            // The body is wrapped in a fixed HTML page with a 20px base size and the asset font
            // baamini.ttf.
            webView.loadDataWithBaseURL(
                "", "<!DOCTYPE html> <html><head><style> body { font-size:20px; } table { font-size:20px; <font face='bamini' > }</style><style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style> </head> <body ><br><br><br>" + dataList[position].content + "</body></html>",
                "text/html", "utf-8", null
            )
            // Text zoom is a percentage, so the default size 20 gives 100 and the range 14 to 30
            // gives 70 to 150.
            webView.settings.textZoom = prefs.getValue(context, "textsizewebview") * 5
            webView.setOnLongClickListener { true }
            webView.setBackgroundColor(Color.parseColor("#ffffff"))
            // The white set just above is replaced by black when night mode is on.
            if (prefs.getValue(context.applicationContext, "night_mode") == 1) {
                webView.setBackgroundColor(Color.parseColor("#000000"))
            } else {
                webView.setBackgroundColor(Color.parseColor("#ffffff"))
            }
            val scrollView = layout.findViewById<NestedScrollView>(R.id.nestedscroll)
            // Hide the navigation bar while scrolling down
            scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                navLayout.visibility = View.VISIBLE
                // A scroll up or a move below half a pixel keeps the bar; scrolling down one pixel
                // or more hides it.
                if (scrollY - oldScrollY < 0.5) {
                    navLayout.visibility = View.VISIBLE
                } else {
                    navLayout.visibility = View.GONE
                }
            })
            // The page must be added to the container before it is returned, or ViewPager would
            // have a key with no visible view.
            container.addView(layout)
            return layout
        }

        /**
         * Removes the view that instantiateItem returned for this position.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        init {
            inflater = context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            dataList = dataObjectList
        }
    }

    /**
     * Nested, not inner, so it is given the activity explicitly to reach its pager, adapter and
     * current position.
     */
    class TextSizeListener(private val countView: TextView, private val pager: ActivityViewPager, private val dialog: Dialog) : SeekBar.OnSeekBarChangeListener {
        /**
         * Maps progress to size by adding 14, for example progress 6 gives 20, stores it, and
         * rebuilds the pages at once while the bar moves.
         */
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            val textsize = progress + 14
            countView.text = textsize.toString()
            prefs.setValue(pager, "textsizewebview", textsize)
            val viewPager = pager.viewPager
            viewPager.adapter = pager.pagerAdapter
            viewPager.currentItem = pager.currentPosition
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        /**
         * Rebuilds once more with the final value, then closes the settings dialog.
         */
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            val viewPager = pager.viewPager
            viewPager.adapter = pager.pagerAdapter
            viewPager.currentItem = pager.currentPosition
            dialog.dismiss()
        }

    }

    /**
     * Shows a long toast with a custom layout centred vertically on screen.
     */
    private fun showToast(textMsg: String) {
        val inflater = layoutInflater
        val layout = inflater.inflate(R.layout.toast_layout,
            findViewById<View>(R.id.toast_layout_root) as? ViewGroup)
        val text = layout.findViewById<TextView>(R.id.text)
        text.text = textMsg
        val toast = Toast(applicationContext)
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }

    /**
     * Reached only when interstitialAd is ready, so the non-null assertion in the OK handler
     * holds; OK shows the ad, and its hide or display-failure callback finishes the activity.
     */
    fun showExitDialog() {
        val showDialog = Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        showDialog.setContentView(R.layout.exit_like_dailogue)
        val txt = showDialog.findViewById<TextView>(R.id.txt)
        txt.text = """
     இந்த பகுதியிலிருந்து வெளியேற வேண்டுமா?
     """.trimIndent()
        val buttonOk = showDialog.findViewById<Button>(R.id.dialogButtonOK)
        val buttonNo = showDialog.findViewById<Button>(R.id.dialogButtonNO)
        buttonOk.setOnClickListener {
            showDialog.dismiss()
            interstitialAd!!.showAd()
        }
        // Cancelling only closes the dialog; the ad stays loaded for the next back press.
        buttonNo.setOnClickListener {
            showDialog.dismiss()
        }
        showDialog.show()
    }

    /**
     * Sends the text to the chosen target with the same lead-in and app_promo trailer as the
     * clipboard copy.
     */
    private fun shareTo(target: ResolveInfo, textToBeSent: String) {
        val packageName = target.activityInfo.packageName
        // WhatsApp is opened through its own send link with the encoded text in the URI. The
        // action set first is overwritten with ACTION_VIEW before launch.
        if (packageName == "com.whatsapp") {
            val shareInt = Intent()
            shareInt.action = Intent.ACTION_SEND
            shareInt.type = "text/*"
            shareInt.putExtra(Intent.EXTRA_SUBJECT, "")
            val uri = Uri.parse(
                "whatsapp://send?text=" + Uri.encode("Acme ஐயப்பனின் வரலாறு மற்றும் விரத முறைகள் செயலி வாயிலாக இந்த தகவல் பகிரப்பட்டுள்ளது. செயலியை தரவிறக்கம் செய்ய இங்கே கிளிக் செய்யவும். https://download.example/app2 " + "\n" + textToBeSent
                        + "\n\n"
                        + getString(R.string.app_promo) + " https://download.example/app2")
            )
            shareInt.action = Intent.ACTION_VIEW
            shareInt.data = uri
            shareInt.setPackage("com.whatsapp")
            startActivity(shareInt)
        } else {
            // Other targets get an explicit component, so the send goes straight to the chosen
            // activity without a chooser.
            val shareInt = Intent()
            shareInt.action = Intent.ACTION_SEND
            shareInt.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))
            shareInt.putExtra(Intent.EXTRA_TEXT, "Acme ஐயப்பனின் வரலாறு மற்றும் விரத முறைகள் செயலி வாயிலாக இந்த தகவல் பகிரப்பட்டுள்ளது. செயலியை தரவிறக்கம் செய்ய இங்கே கிளிக் செய்யவும். https://download.example/app2 " + "\n\n" + textToBeSent
                    + "\n\n"
                    + getString(R.string.app_promo) + " https://download.example/app2")
            val resInfoName = target.activityInfo.name
            shareInt.component = ComponentName(packageName, resInfoName)
            shareInt.type = "text/*"
            startActivity(shareInt)
        }
    }

    /**
     * Lists the activities that accept ACTION_SEND with type text/plain; matching goes by action
     * and type, not by the extra text.
     */
    private fun queryShareTargets(): List<ResolveInfo> {
        val targets = ArrayList<ResolveInfo>()
        val intent = Intent(Intent.ACTION_SEND, null)
        intent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
        intent.type = "text/plain"

        val mgr = packageManager
        val matches = mgr.queryIntentActivities(intent, 0)
        return matches
    }

    /**
     * The home item closes the screen directly, without the back callback.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Lists shareList entries with icon, label and package name; it must only be built after
     * shareList is set.
     */
    inner class ShareAppAdapter : BaseAdapter() {
        private val packageManager: PackageManager
        override fun getCount(): Int {
            return shareList!!.size
        }

        override fun getItem(position: Int): Any {
            return shareList!![position]
        }

        /**
         * Every row reports id 0.
         */
        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Reuses the row and its ViewHolder from the tag when convertView is given; otherwise it
         * inflates a new row and stores a holder on it.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val viewHolder: ViewHolder?
            if (convertView == null) {
                viewHolder = ViewHolder()
                view = LayoutInflater.from(this@ActivityViewPager).inflate(R.layout.layout_share_app, parent, false)
                viewHolder.logoView = view.findViewById<ImageView>(R.id.iv_logo)
                viewHolder.appNameView = view.findViewById<TextView>(R.id.tv_app_name)
                viewHolder.packageNameView = view.findViewById<TextView>(R.id.tv_app_package_name)
                view.tag = viewHolder
            } else {
                viewHolder = view!!.tag as ViewHolder
            }
            val resolveInfo = shareList!![position]
            // Icon and label are loaded through the PackageManager captured in init.
            viewHolder.logoView!!.setImageDrawable(resolveInfo.loadIcon(packageManager))
            viewHolder.appNameView!!.text = resolveInfo.loadLabel(packageManager)
            viewHolder.packageNameView!!.text = resolveInfo.activityInfo.packageName
            return view
        }

        init {
            packageManager = getPackageManager()
        }
    }

    /**
     * Caches a row's three views so reused rows skip findViewById.
     */
    class ViewHolder {
        var logoView: ImageView? = null
        var packageNameView: TextView? = null
        var appNameView: TextView? = null
    }
}
