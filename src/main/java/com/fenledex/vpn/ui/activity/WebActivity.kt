/*
 * Loads the URL from the intent extra into a WebView with JavaScript on. Its client shows the
 * progress bar while a page loads and copies the page title into the header when loading ends. The
 * same WebView answers back presses until its history is used up, and is destroyed with the
 * activity.
 */
package com.fenledex.vpn.ui.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.fenledex.vpn.R

/**
 * Shows the page given in the extra "intent_url"; links open inside, back goes back in the page
 * history first.
 */
class WebActivity : BaseActivity() {
    /**
     * Kept as a field so onKeyDown and onDestroy can reach the view built in onCreate.
     */
    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        val title = findViewById<TextView>(R.id.tv_title)
        val progress = findViewById<ProgressBar>(R.id.pb_web)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        webView = findViewById<WebView>(R.id.wv_web).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    progress.visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    progress.visibility = View.GONE
                    title.text = view?.title
                }
            }
            // Without the extra, about:blank is loaded rather than a null URL.
            loadUrl(intent.getStringExtra("intent_url") ?: "about:blank")
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // With no page history left, back falls through to the default handling, which closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView?.canGoBack() == true) {
            webView?.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Destroyed before super.onDestroy while the activity still exists.
        webView?.destroy()
        super.onDestroy()
    }
}
