/*
 * Hosts the offerwall screen. onCreate places an OfferwallFragment into the R.id.content
 * container, wires the back and close buttons to NStationClickListener, and shows a custom toast
 * when the "NStationSDK" preferences hold a non-empty "PREFER_TOAST" message. onResume and
 * onDestroy record in NStationUtils.activityStates, under the class name, whether the activity is
 * active. An intent with finish_sdk_activities set to true closes it.
 */
package com.mitetix.nstation.ui.activity

import androidx.core.view.ViewCompat
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.campaign.NStationUtils
import app.offerwall.OfferwallFragment
import io.sentry.W1_2
import base.AppContext
import com.eltarix.kshop.R
import ui.listeners.NStationClickListener

@Suppress("unused")
class NStationActivity : AppContext() {

    lateinit var preferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nstation)
        val rootView = window.decorView.findViewById<View>(android.R.id.content)
        ViewCompat.setOnApplyWindowInsetsListener(rootView, W1_2(28))
        ViewCompat.requestApplyInsets(rootView)

        findViewById<View>(R.id.iv_back).setOnClickListener(
            NStationClickListener(
                this, 0
            )
        )
        findViewById<View>(R.id.web_close).setOnClickListener(
            NStationClickListener(
                this, 1
            )
        )

        val df = OfferwallFragment()
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // replace removes any fragment already in the container, such as one restored after
        // recreation, so only the new offerwall remains.
        transaction.replace(R.id.content, df)
        transaction.commit()

        preferences = getSharedPreferences("NStationSDK", MODE_PRIVATE)

        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.toast_view, null)

        val audienceReachMessage = preferences.getString("PREFER_TOAST", "")
        // TextUtils.isEmpty treats both null and "" as empty, so a missing preference shows no
        // toast.
        if (!TextUtils.isEmpty(audienceReachMessage)) {
            val text = layout.findViewById<TextView>(R.id.toast_text)
            val icon = layout.findViewById<ImageView>(R.id.toast_icon)
            icon.setImageResource(R.drawable.logo)
            text.text = audienceReachMessage.toString()
            text.setTextColor(getResources().getColor(android.R.color.white))

            val toast = Toast(this)
            // Places the toast with a 16-pixel vertical offset and a short duration, using the
            // inflated toast_view layout as its content.
            toast.setGravity(48, 0, 16)
            toast.setDuration(Toast.LENGTH_SHORT)
            toast.setView(layout)
            toast.show()
        }
    }

    override fun onDestroy() {
        NStationUtils.activityStates[NStationActivity::class.java.name] = false
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent != null && intent.getBooleanExtra("finish_sdk_activities", false)) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with onDestroy, which sets the same key back to false.
        NStationUtils.activityStates[NStationActivity::class.java.name] = true
    }
}
