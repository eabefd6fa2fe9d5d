/*
 * Shows the about screen. It fills the labels from string resources and the installed version,
 * then routes taps on rate, privacy, terms and back through one click handler. Privacy and terms
 * open ProtocolActivity with an extra whose key and value come from CleanConfig, and that screen
 * reads the extra to pick its page.
 */
package com.albetix.clean.home.menu.about

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.matrix.framework.ui.activity.DarkmagicAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.util.StoreNavigator

class AboutActivity : DarkmagicAppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a1)
        initViews()
    }

    @SuppressLint("SetTextI18n")
    private fun initViews() {
        val txtPowerful = findViewById(R.id.nu) as TextView
        val txtVersion = findViewById(R.id.ol) as TextView
        val txtRateUs = findViewById(R.id.ny) as TextView
        val txtPriPro = findViewById(R.id.nv) as TextView
        val txtServicePro = findViewById(R.id.o2) as TextView
        val llBack = findViewById(R.id.gg) as LinearLayout
        txtPowerful.text = getString(R.string.about_powerful)
        // The version label is the app name, a space, then the versionName the package manager
        // reports for this app's own package.
        txtVersion.text = getString(R.string.app_name) + " " + packageManager.getPackageInfo(packageName, 0).versionName
        txtRateUs.text = getString(R.string.about_rate_us)
        txtPriPro.text = getString(R.string.about_pri)
        txtServicePro.text = getString(R.string.about_service)
        txtRateUs.setOnClickListener(this)
        txtPriPro.setOnClickListener(this)
        txtServicePro.setOnClickListener(this)
        llBack.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // The view parameter is nullable. A null view gives a null id, which matches no branch, so
        // the tap is ignored.
        val id = view?.id
        if (id != null && id == R.id.gg) { //返回
            finish()
        } else if (id != null && id == R.id.ny) {
            // Rate us opens the store listing for the application's own package name and records
            // an analytics event.
            val packageName = CleanBooster.instance().packageName
            StoreNavigator.openStore(packageName)
            EventTracker.track(EventNames.apkListKey)

        } else if (id != null && id == R.id.nv) {
            val privacyIntent = Intent(this, ProtocolActivity::class.java)
            // Both protocol intents use the same extra key and differ only in the value, and that
            // value alone decides which document ProtocolActivity loads.
            privacyIntent.putExtra(CleanConfig.getDeviceTypeKeyAlt(), CleanConfig.getPrivacyKey())
            startActivity(privacyIntent)
        } else if (id != null && id == R.id.o2) {
            val serviceIntent = Intent(this, ProtocolActivity::class.java)
            serviceIntent.putExtra(CleanConfig.getDeviceTypeKeyAlt(), CleanConfig.getServiceKey())
            startActivity(serviceIntent)
        }
    }
}
