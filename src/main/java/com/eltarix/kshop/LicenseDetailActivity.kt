/*
 * Shows the text of one bundled license file, taking the title from the launching intent's "name"
 * extra and the file from its "licenseFile" extra. onCreate checks for the content text view and
 * then the toolbar, and throws a NullPointerException naming whichever is absent. The file is read
 * whole from assets under license/ and shown in a TextView that scrolls itself. If reading fails,
 * the stack trace is printed and the text is left empty.
 */
package com.eltarix.kshop

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.biometric.e
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBindings
import app.hybrid.WindowStyler
import app.network.ValueHandler
import app.ui.handlers.BaseAppActivity
import app.ui.handlers.Transition

class LicenseDetailActivity : BaseAppActivity() {

    lateinit var binding: e
    lateinit var systemBarController: WindowStyler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If restartToIntroIfRestored reports true, nothing below runs and neither lateinit field
        // is assigned.
        if (restartToIntroIfRestored(savedInstanceState)) return
        applyTransition(Transition.R2L)

        val view = layoutInflater.inflate(R.layout.activity_license_detail, null, false)
        // Holds the ID of the lookup in progress, so the exception at the end names the view that
        // was not found.
        var missingId = R.id.content_view
        val licenseTextView = ViewBindings.findChildViewById<TextView>(view, R.id.content_view)
        if (licenseTextView != null) {
            missingId = R.id.toolbar
            val toolbarView = ViewBindings.findChildViewById<View>(view, R.id.toolbar)
            if (toolbarView != null) {
                val toolbar = e.S(toolbarView)
                val root = view as LinearLayout
                binding = e(root, licenseTextView, toolbar, 13)
                setContentView(root)

                systemBarController = WindowStyler(this, binding.e as LinearLayout)
                systemBarController.apply()

                ViewCompat.setOnApplyWindowInsetsListener(binding.e as LinearLayout, ValueHandler(21))

                ((binding.v as e).v as TextView).text = intent.getStringExtra("name") ?: ""
                ((binding.v as e).e as ImageView).setOnClickListener { finish() }

                val filePath = intent.getStringExtra("licenseFile")
                // With no "licenseFile" extra nothing is read, and the content view keeps what the
                // layout gave it.
                if (filePath != null) {
                    // Any exception from opening or reading the asset, such as a name not present
                    // under license/, falls back to an empty string so the screen still opens.
                    val content: Any = try {
                        val fullPath = "license/$filePath"
                        assets.open(fullPath).bufferedReader().use { it.readText() }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }

                    (binding.i as TextView).apply {
                        // The whole license is set as one string, so ScrollingMovementMethod lets
                        // the TextView scroll its own long text.
                        movementMethod = ScrollingMovementMethod.getInstance()
                        text = content.toString()
                    }
                }
                return
            }
        }
        // Reached only when a lookup returned null; the message carries the resource name of
        // missingId.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the window styling whenever the screen comes back to the foreground.
        systemBarController.apply()
    }
}
