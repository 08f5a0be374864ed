package com.eltarix.kshop.ui.setting

import app.AppRestarter
import android.os.Bundle
import android.view.View
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.home.BaseActivity
import com.eltarix.kshop.ui.home.HomeActivity
import databinding.OpenSourceDetailBinding
import insets.InsetHelper

class OpenSourceDetailActivity: BaseActivity() {

    private lateinit var binding: OpenSourceDetailBinding

    private fun onBackClick(v: View) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OpenSourceDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Runs after setContentView; when neither screen has started, the app restarts before the
        // title, text or back listener are set.
        if(!HomeActivity.isStart) {
            AppRestarter.restartApp(this)
            return
        }
        InsetHelper.setupInset(binding.rootLayout)

        binding.back.setOnClickListener { view: View -> onBackClick(view) }

        val name = intent.getStringExtra("name")
        // These two names join two strings, so the content extra is ignored for them.
        val content: String? = if (name == "Glide License") {
            // ResId를 두가지 사용할 수 없기 때문에 별도로 처리한다.
            getString(R.string.apache) + "\n\n\n" + getString(R.string.glide_desc)
        } else if (name == "CDDL + GPLv2") {
            getString(R.string.cddl) + "\n" + getString(R.string.cddl_gplv2)
        } else {
            getString(intent.getIntExtra("content", R.string.apache))
        }

        binding.name.text = name
        binding.content.text = content

    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so returning in doze mode also restarts the app.
        if (HomeActivity.isDozeMode) {
            AppRestarter.restartApp(this)
        }
    }
}
