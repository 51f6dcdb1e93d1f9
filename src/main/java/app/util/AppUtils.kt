/*
 * Collects stateless Android helpers in one object: connectivity checks, text extraction between
 * delimiters, opening links in a Custom Tab with a browser fallback, 12-hour time formatting,
 * device and package lookups, and building a progress dialog or a centered toast. No call order is
 * needed; formatTime is the only method that calls another member, padZero. Methods taking a
 * Context use it only for system services, the package manager or building views, and nothing is
 * kept between calls.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent

object AppUtils {

    val keyOne = "YOUR_KEY_ONE"
    val keyTwo = "YOUR_KEY_TWO"
    val keyThree = "YOUR_KEY_THREE"
    val keyFour = "YOUR_KEY_FOUR"

    fun isNetworkConnected(context: Context): Boolean {
        val conn: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = conn.activeNetworkInfo
        // True only when the active network is connected or connecting and the Wi-Fi or mobile
        // network also reports connected or connecting; a missing Wi-Fi or mobile entry counts as
        // false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting && ((conn.getNetworkInfo(
            ConnectivityManager.TYPE_WIFI
        )?.isConnectedOrConnecting) ?: false || (conn.getNetworkInfo(
            ConnectivityManager.TYPE_MOBILE
        )?.isConnectedOrConnecting) ?: false)
    }

    @JvmStatic
    fun extractBetween(text: String?, open: String, close: String): ArrayList<String>? {
        // A null text or an empty delimiter gives null, while an empty text gives an empty list,
        // so callers must handle both.
        if (text == null || TextUtils.isEmpty(open) || TextUtils.isEmpty(close)) {
            return null
        }
        val strlen = text.length
        println("strlen $strlen")
        if (strlen == 0) {
            return ArrayList<String>()
        }
        val closeLen: Int = close.length
        println("closeLen $closeLen")
        val openLen: Int = open.length
        println("openLen $openLen")
        val list: ArrayList<String> = ArrayList<String>()
        var search = 0
        // Example: text "a[b]c[d]" with "[" and "]" finds "b" (start 2, end 3), moves search to 4,
        // then finds "d" and moves search to 8, which ends the loop with ["b","d"].
        while (search < strlen - closeLen) {
            // Find start and end boundaries.
            val start1: Int = text.indexOf(open, search)
            println("start1$start1")
            if (start1 < 0) {
                break
            }
            val start = start1 + openLen
            val end: Int = text.indexOf(close, start)
            println("end $end")
            // The end tag could not be found.
            if (end < 0) {
                break
            }
            list.add(text.substring(start, end))
            println("list $list")
            // Searching resumes after the close tag, so pairs never overlap and an open tag inside
            // a captured span is kept as text.
            search = end + closeLen
        }
        // No match gives null rather than an empty list.
        return if (list.isEmpty()) {
            null
        } else list
    }


    @JvmStatic
    fun isOnline(context: Context): Boolean {
        val cm = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From API 23 only the active network's transports are checked; a network that is neither
        // cellular nor Wi-Fi, such as Ethernet, gives false.
        if (Build.VERSION.SDK_INT >= 23) {
            val network = cm.activeNetwork
            val capabilities = cm.getNetworkCapabilities(network)
            return when {
                capabilities == null -> false
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                else -> false
            }
        } else {
            val activeNetwork = cm.activeNetworkInfo
            if (activeNetwork != null) {
                // Below API 23 the active network's type decides, and connection state is not
                // checked.
                return activeNetwork.type == ConnectivityManager.TYPE_WIFI
                        || activeNetwork.type == ConnectivityManager.TYPE_MOBILE
            }
        }
        return false
    }

    @JvmStatic
    fun openUrl(context: Context, url: String?) {
        // Any exception while building or launching the Custom Tab falls back to a plain
        // ACTION_VIEW intent with the browsable category.
        try {
            val customTabsIntent = CustomTabsIntent.Builder()
            customTabsIntent.setStartAnimations(
                context,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            val customTabsIntent1 = customTabsIntent.build()
            customTabsIntent1.launchUrl(context, Uri.parse(url))
        } catch (e: Exception) {
            e.printStackTrace()
            val openURL = Intent(Intent.ACTION_VIEW)
            openURL.addCategory(Intent.CATEGORY_BROWSABLE)
            openURL.data = Uri.parse(url)
            context.startActivity(openURL)
        }
    }



    @JvmStatic
    fun formatTime(hour: Int, minute: Int): String {
        var h = hour
        var suffix = "AM"

        if (h >= 12) {
            suffix = "PM"
            h -= 12
        }

        // Midnight and noon both reach 0 after the step above and are shown as 12.
        h = if (h == 0) 12 else h
        return padZero(h.toString()) + " : " +
                padZero(minute.toString()) + " " + suffix
    }


    @JvmStatic
    fun getAndroidId(context: Context):String  {
        return Settings.Secure.getString(
            context.getContentResolver(),
            Settings.Secure.ANDROID_ID
        )
    }

    fun getDeviceInfo():String {
        // Joins manufacturer, model, brand and product with hyphens.
        return Build.MANUFACTURER+"-"+Build.MODEL+"-"+Build.BRAND+"-"+Build.PRODUCT
    }


    @JvmStatic
    fun getVersionCode(context: Context): Int {
        var pInfo: PackageInfo? = null
        try {
            // Reads this app's own package, with no extra flags.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // If the lookup failed, pInfo is still null and the !! throws.
        return pInfo!!.versionCode
    }

    @JvmStatic
    fun getVersionName(context: Context): String {
        var pInfo: PackageInfo? = null
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return pInfo!!.versionName
    }

    /**
     * Only one-character strings get a leading zero: "7" becomes "07", while "12" and "" are
     * returned unchanged.
     */
    fun padZero(text:String):String {
        if (text.length ==1){
            return "0"+text
        }
        return text
    }

    /**
     * Builds a horizontal layout with an indeterminate spinner followed by the message; a null
     * cancelable means the dialog can be cancelled.
     */
    fun createProgressDialog(context: Context, message: String?, cancelable: Boolean?): AlertDialog {
        val progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true

        val textView = TextView(context)
        textView.text = message
        textView.setTextColor(Color.BLACK)
        textView.textSize = 20F
        textView.gravity = Gravity.CENTER
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The margin is in pixels and sets a gap between the spinner and the text.
        lp.marginStart=20
        textView.layoutParams = lp
        val view = LinearLayout(context)
        view.orientation = LinearLayout.HORIZONTAL
        view.gravity = Gravity.CENTER
        view.addView(progressBar)
        view.addView(textView)

        val layoutParams = LinearLayout.LayoutParams(100, 200)
        view.layoutParams = layoutParams
        layoutParams.gravity = Gravity.CENTER
        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        builder.setCancelable(cancelable ?: true)
        // The dialog is only created; the caller must show and dismiss it.
        return builder.create()
    }



    fun showToast(context: Context?, msg: String) {
        // Shows a short toast centered on screen with no offset.
        val toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }



}
