/*
 * Shows a list of open-source components read from the bundled asset license/opensource.txt.
 * onCreate inflates the layout and looks up the list and toolbar views; if either is absent it
 * throws a NullPointerException naming the first absent view ID. Each asset line is split at its
 * first comma into a name and a URL. The URL selects a license file name, which goes with the name
 * into a LicenseItem handed to LicenseAdapter. The window styling applied in onCreate is applied
 * again on every onResume.
 */
package com.eltarix.kshop

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.biometric.e
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.hybrid.WindowStyler
import app.network.ValueHandler
import app.notice.LicenseAdapter
import app.notice.LicenseItem
import app.ui.handlers.BaseAppActivity
import app.ui.handlers.Transition

class LicenseActivity : BaseAppActivity() {

    lateinit var binding: e
    /**
     * Built once in onCreate around the root layout and applied again in onResume.
     */
    lateinit var systemBarController: WindowStyler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If restartToIntroIfRestored reports true for this saved state, onCreate stops here and
        // neither binding nor systemBarController is assigned.
        if (restartToIntroIfRestored(savedInstanceState)) return
        applyTransition(Transition.R2L)

        val view = layoutInflater.inflate(R.layout.activity_license, null, false)
        // missingId is advanced just before each lookup, so the exception at the end names the
        // first required view that was not found.
        var missingId = R.id.list
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.list)
        if (recyclerView != null) {
            missingId = R.id.toolbar
            val toolbarView = ViewBindings.findChildViewById<View>(view, R.id.toolbar)
            if (toolbarView != null) {
                val toolbar = e.S(toolbarView)
                val root = view as LinearLayout
                binding = e(root, recyclerView, toolbar, 12)
                setContentView(root)

                systemBarController = WindowStyler(this, binding.e as LinearLayout)
                systemBarController.apply()

                ViewCompat.setOnApplyWindowInsetsListener(binding.e as LinearLayout, ValueHandler(20))

                ((binding.v as e).v as TextView).text = "오픈소스 라이선스"

                val licenseList = mutableListOf<LicenseItem>()

                // The reader is closed by use once every line has been read, even if reading or
                // parsing throws.
                assets.open("license/opensource.txt").bufferedReader().use { reader ->
                    reader.forEachLine { line ->
                        // 첫번째 콤마를 기준으로 '이름'과 '링크'를 나눔
                        val parts = line.split(",", limit = 2)
                        // A line with no comma yields a single part and is dropped, so blank lines
                        // add nothing; with limit = 2, a URL that contains commas stays whole.
                        if (parts.size == 2) {
                            val name = parts[0].trim()
                            val licenseUrl = parts[1].trim()
                            val licenseKey = when {
                                licenseUrl.contains("apache.org", ignoreCase = true) -> "apache_2_0.txt"
                                licenseUrl.contains("developer.android.com", ignoreCase = true) -> "android_sdk_terms.txt"
                                else -> ""
                            }
                            licenseList.add(LicenseItem(name, licenseUrl, licenseKey))
                        }
                    }
                }

                ((binding.v as e).e as ImageView).setOnClickListener { finish() }
                (binding.i as RecyclerView).layoutManager = LinearLayoutManager(this)

                (binding.i as RecyclerView).adapter = LicenseAdapter(this)

                ((binding.i as RecyclerView).adapter as? LicenseAdapter)?.apply {
                    // The adapter is created without items, so the parsed list is handed over
                    // afterwards and a full refresh is requested.
                    items = licenseList
                    notifyDataSetChanged() // 데이터가 변경되었음을 알립니다.
                }
                return
            }
        }
        // Reached only when a lookup returned null; getResourceName turns missingId into its
        // resource name for the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
    override fun onResume() {
        super.onResume()
        // Reapplies the window styling each time the screen returns to the foreground.
        systemBarController.apply()
    }
}
