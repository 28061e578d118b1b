/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript enabled.
 */
package app.com.weesurf.main

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

import app.com.weesurf.R

class GenericWebActivity : Activity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generic_web_activity)


        val webSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true


        // Read through the extras, so a missing extra or missing extras both give null.
        val url = intent.extras?.getString("url")

        findViewById<WebView>(R.id.webView).loadUrl(url)


    }
}
