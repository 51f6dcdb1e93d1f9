/*
 * Shows the privacy policy page in a WebView with JavaScript enabled, after clearing its cache and
 * history. A WebViewClient shows a progress dialog stored in ProgressDialogHolder when a page
 * starts loading and dismisses it when loading finishes. onDestroy dismisses it again in case the
 * activity closes mid-load. Back simply finishes the activity.
 */
package brinoria.tamil.god.iyyappan.history.Activity

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

import app.util.AppUtils

import brinoria.tamil.god.iyyappan.history.R

import common.ProgressDialogHolder

class Main_Policy : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_policy)
        val web_view = findViewById<WebView>(R.id.web)
        // Passing true also removes disk-cached files, not only the in-memory cache.
        web_view.clearCache(true)
        web_view.clearHistory()
        web_view.settings.setJavaScriptEnabled(true)
        web_view.settings.javaScriptCanOpenWindowsAutomatically = true
        web_view.loadUrl("https://developer.example/privacy.php")
        // Returning true consumes every long press, so the default long-press handling does not
        // run.
        web_view.setOnLongClickListener { true }
        web_view.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // A load can start more than once, for example on redirects; returning early keeps
                // a visible dialog from being replaced by a second one.
                if (ProgressDialogHolder.getDialog() != null && ProgressDialogHolder.getDialog()!!.isShowing) {
                    return
                }
                // The dialog uses this activity as its context while the holder is shared, which
                // is why onDestroy also dismisses it.
                runOnUiThread {
                    ProgressDialogHolder.setDialog(
                        AppUtils.createProgressDialog(
                            this@Main_Policy,
                            "காத்திருக்கவும்...",
                            false
                        )
                    )
                    ProgressDialogHolder.getDialog()!!.show()
                }
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String) {
                println("policy message")
                // Any exception raised while checking or dismissing the dialog is caught and
                // printed so it does not escape the callback.
                try {
                    if (null != ProgressDialogHolder.getDialog()) if (ProgressDialogHolder.getDialog()!!.isShowing) ProgressDialogHolder.getDialog()!!
                        .dismiss()
                } catch (e: Exception) {
                    println("policy " + e.message)
                }
                super.onPageFinished(view, url)
            }
        })


        onBackPressedDispatcher.addCallback(this, backPressedCallback) // add the callback

    }
    private val backPressedCallback = object :
        OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish() // Respond to the back button
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != ProgressDialogHolder.getDialog()) if (ProgressDialogHolder.getDialog()!!.isShowing) ProgressDialogHolder.getDialog()!!
            .dismiss()
    }
}
