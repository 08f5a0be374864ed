/*
 * Shows a list of open-source license rows and opens a detail screen for whichever row is tapped.
 * Each row's click listener calls a private handler that passes one fixed license name to
 * licensePopupShow. licensePopupShow maps that name to a string resource id and starts
 * OpenSourceDetailActivity with the name and id as extras. Many handlers pass the same name, so
 * two rows with the same license differ only in which handler is wired to them in onCreate. The
 * binding is created in onCreate, and every listener reads it, so onCreate must run before any
 * click.
 */
package com.eltarix.kshop.ui.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.home.BaseActivity
import databinding.OpenSourceBinding
import insets.InsetHelper

class OpenSourceActivity: BaseActivity() {

    /**
     * This is lateinit and is assigned only in onCreate, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: OpenSourceBinding

    /**
     * The back control simply defers to the activity's normal back handling.
     */
    private fun onBackClick(v: View) {
        onBackPressed()
    }

    private fun onLgplClick(v: View) {
        licensePopupShow("Lesser GNU Public License")
    }

    /**
     * All the numbered Apache handlers send the identical name, and so they open the same detail
     * text.
     */
    private fun onApacheClick1(v: View) {
        licensePopupShow("Apache License 2.0")
    }

    private fun onBsdClick(v: View) {
        licensePopupShow("New BSD License")
    }

    private fun onApacheClick2(v: View) {
        licensePopupShow("Apache License 2.0")
    }

    private fun onCddlClick(v: View) {
        licensePopupShow("CDDL + GPLv2")
    }

    private fun onApacheClick3(v: View) {
        licensePopupShow("Apache License 2.0")
    }

    private fun onEplClick(v: View) {
        licensePopupShow("Eclipse Public License - v 1.0")
    }

    private fun onApacheClick4(v: View) {
        licensePopupShow("Apache License 2.0")
    }

    private fun onApacheClick5(v: View) {
        licensePopupShow("Apache License 2.0")
    }

    private fun onApacheClick6(v: View) {
        licensePopupShow("Apache License 2.0")
    }

    private fun onApacheClick7(v: View) {
        licensePopupShow("Apache License 2.0")
    }

    private fun onApacheClick8(v: View) {
        licensePopupShow("Apache License 2.0")
    }

    private fun onMitClick1(v: View) {
        licensePopupShow("MIT License")
    }

    private fun onMitClick2(v: View) {
        licensePopupShow("MIT License")
    }

    private fun onMitClick3(v: View) {
        licensePopupShow("MIT License")
    }

    private fun onMitClick4(v: View) {
        licensePopupShow("MIT License")
    }

    private fun onApacheClick9(v: View) {
        licensePopupShow("Apache License 2.0")
    }

    private fun onApacheClick10(v: View) {
        licensePopupShow("Apache License 2.0")
    }

    /**
     * The id chosen for this name is not used on the detail screen, which builds its own text for
     * "Glide License".
     */
    private fun onGlideClick(v: View) {
        licensePopupShow("Glide License")
    }

    /**
     * The name must match a branch exactly, including case and spacing. For example, "MIT License"
     * gives R.string.opensource_mit. Any other name gives 0, and that 0 is still attached as the
     * "content" extra, so the detail screen's fallback is not applied.
     */
    fun licensePopupShow(name: String) {
        val content = when (name) {
            "MIT License" -> R.string.opensource_mit
            "Lesser GNU Public License" -> R.string.lgpl
            "New BSD License" -> R.string.new_bsd
            "CDDL + GPLv2" -> R.string.cddl
            "Eclipse Public License - v 1.0" -> R.string.epl
            "Glide License" -> R.string.glide_desc
            "Apache License 2.0" -> R.string.apache
            else -> 0
        }
        // The keys "name" and "content" must match the keys that OpenSourceDetailActivity reads.
        startActivity(Intent(this, OpenSourceDetailActivity::class.java).putExtra("name", name).putExtra("content", content))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated before setContentView so that binding.root exists to be set as
        // the content.
        binding = OpenSourceBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        InsetHelper.setupInset(binding.rootLayout)

        binding.back.setOnClickListener { view: View -> onBackClick(view) }
        // Rows are not wired in numeric handler order. For example, license1 goes to
        // onApacheClick7 and license15 goes to onApacheClick8. To change the license a row shows,
        // change which handler that row calls here.
        binding.license1.setOnClickListener { view: View -> onApacheClick7(view) }
        binding.license2.setOnClickListener { view: View -> onApacheClick9(view) }
        binding.license3.setOnClickListener { view: View -> onApacheClick10(view) }
        binding.license4.setOnClickListener { view: View -> onGlideClick(view) }
        binding.license5.setOnClickListener { view: View -> onLgplClick(view) }
        binding.license6.setOnClickListener { view: View -> onApacheClick1(view) }
        binding.license7.setOnClickListener { view: View -> onBsdClick(view) }
        binding.license8.setOnClickListener { view: View -> onApacheClick2(view) }
        binding.license9.setOnClickListener { view: View -> onCddlClick(view) }
        binding.license10.setOnClickListener { view: View -> onApacheClick3(view) }
        binding.license11.setOnClickListener { view: View -> onEplClick(view) }
        binding.license12.setOnClickListener { view: View -> onApacheClick4(view) }
        binding.license13.setOnClickListener { view: View -> onApacheClick5(view) }
        binding.license14.setOnClickListener { view: View -> onApacheClick6(view) }
        binding.license15.setOnClickListener { view: View -> onApacheClick8(view) }
        binding.license16.setOnClickListener { view: View -> onMitClick1(view) }
        binding.license17.setOnClickListener { view: View -> onMitClick2(view) }
        binding.license18.setOnClickListener { view: View -> onMitClick3(view) }
        binding.license19.setOnClickListener { view: View -> onMitClick4(view) }

    }

}
