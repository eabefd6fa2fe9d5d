/*
 * Displays one bundled HTML document, either the privacy policy or the terms of use, chosen by a
 * string extra, with a back control that closes the screen. A WebViewClient catches one email link
 * and opens the feedback email flow instead of loading it.
 */
package com.albetix.clean.home.menu.about

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.matrix.framework.ui.activity.DarkmagicAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.home.menu.feedback.EmailLauncher

class ProtocolActivity : DarkmagicAppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.al)
        initViews()
    }

    private fun initViews() {
        val llBack = findViewById(R.id.gg) as LinearLayout
        val txtTitle = findViewById(R.id.og) as TextView
        llBack.setOnClickListener(this)
        val wvMain = findViewById(R.id.oy) as WebView

        // The client is set before loadUrl, so it already applies to links tapped in the loaded
        // page.
        wvMain.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                var rtn = false
                // Only a URL exactly equal to "email:" plus the feedback address is caught.
                // Returning true stops the WebView from loading it, and every other URL gets the
                // default handling.
                if (url.contentEquals("email:" + getString(R.string.feedback_email))) {
                    EmailLauncher().sendFeedback(this@ProtocolActivity)
                    rtn = true
                } else {
                    rtn = super.shouldOverrideUrlLoading(webView, url)
                }
                return rtn
            }
        }

        val intent = getIntent()
        val type = intent.getStringExtra(CleanConfig.getDeviceTypeKeyAlt())

        // Any extra value other than the two keys closes the screen without showing content.
        if (type == CleanConfig.getPrivacyKey()) { //隐私协议内容
            txtTitle.text = getString(R.string.pro_title_pri)
            wvMain.loadUrl("file:///android_asset/privacy_policy.html")
        } else if (type == CleanConfig.getServiceKey()) { //使用条款
            txtTitle.text = getString(R.string.pro_title_service)
            wvMain.loadUrl("file:///android_asset/term_of_use.html")
        } else { //无
            finish()
        }
    }

    override fun onClick(view: View?) {
        val id = view?.id
        if (id != null && id == R.id.gg) {
            finish()
        }
    }
}
