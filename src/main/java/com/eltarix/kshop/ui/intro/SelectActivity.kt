/*
 * Shows one button per entry of the servers string array. Tapping a button puts that entry into
 * the server_url format string and passes the result to MarketManager. It then calls
 * DeviceIdProvider.setPush, but only while isLocalPushFirstSet is false, and hands off to
 * IntroActivity. onCreate builds the buttons, createButton wires each click, and start does the
 * hand-off.
 */
package com.eltarix.kshop.ui.intro

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.eltarix.kshop.IntroActivity
import com.eltarix.kshop.R
import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.core.DeviceIdProvider
import market.MarketManager
import databinding.ActivitySelectBinding

class SelectActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySelectBinding

    private fun start() {
        startActivity(Intent(this, IntroActivity::class.java))
        // Finishing removes this screen, so Back from IntroActivity does not return here.
        finish()
    }

    private fun createButton(text: String): Button {
        return Button(this).apply {
            this.text = text
            textSize = 15f
            // A null transformation method shows the label exactly as written instead of in the
            // theme's all-caps style.
            transformationMethod = null

            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            setOnClickListener {
                // Inside the click lambda, text resolves to createButton's String parameter, not
                // the Button's property.
                val url = getString(R.string.server_url, text)
                MarketManager.setServer(url)
                // The empty callback means the result of setPush is ignored, and start runs right
                // after the call.
                if (!AppPreferences.instance.isLocalPushFirstSet) {
                    DeviceIdProvider.setPush(
                        this@SelectActivity,
                        AppPreferences.instance.isPushEnable,
                        AppPreferences.instance.isMktPushEnable
                    ) {}
                }
                start()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Buttons are full width and added in array order; an empty array leaves the container
        // empty.
        val servers = resources.getStringArray(R.array.servers)
        servers.forEach {
            val button = createButton(it)
            binding.container.addView(button)
        }
    }
}
