package com.eltarix.kshop.ui.mobilelive

import common.BroadcastEventHub
import logging.Logger
import popup.EmojiPopup
import util.CookieHelper
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.eltarix.kshop.R
import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse
import com.eltarix.kshop.ui.mobilelive.adapter.EmojiAdapter
import java.util.Observable
import java.util.Observer
import databinding.ActivityLiveChatInputBinding
import extensions.DialogUtils
import extensions.load

class LiveChatInputActivity : AppCompatActivity(), View.OnClickListener,
    EmojiAdapter.EmojiSelectListener, Observer {

    private lateinit var binding: ActivityLiveChatInputBinding

    private lateinit var emojiPopup: EmojiPopup
    private var selectedEmoticon: GetBroadcastMainListResponse.EmoticonList? = null
    private var inputMode: String = TYPE_TEXT
    /**
     * Preview size in pixels, derived from dp once per activity instance.
     */
    private val previewHeight = CookieHelper.dpToPixel(70)
    private val previewWidth = CookieHelper.dpToPixel(150)

    companion object {
        const val RESULT_TYPE = "result_type"
        const val TYPE_TEXT = "text"
        const val TYPE_IMAGE = "image"
        const val RESULT_MSG = "msg"
        const val RESULT_IMAGE = "image"
        const val RESULT_IS_MUTE = "is_mute"

        fun newIntent(activity: Activity): Intent {
            return Intent(activity, LiveChatInputActivity::class.java)
        }
    }

    private fun setInputMode(mode: String) {
        // Asking for the current mode does nothing. An empty mode keeps inputMode but still runs
        // the reset below, so the erase icon clears text or a selected emoticon without switching
        // modes.
        if (mode == inputMode)
            return

        if (mode.isNotEmpty())
            inputMode = mode

        binding.apply {
            ivErase.visibility = View.GONE
            btnSend.isEnabled = false

            // Every mode change drops the chosen emoticon and any typed text.
            selectedEmoticon = null
            etInput.text.clear()

            if (inputMode == TYPE_TEXT) {
                ivChat.visibility = View.GONE
                ivSmile.visibility = View.VISIBLE

                ivPreview.visibility = View.GONE
                etInput.isCursorVisible = true

                if (emojiPopup.isShowing)
                    emojiPopup.dismiss()

            } else {
                ivChat.visibility = View.VISIBLE
                ivSmile.visibility = View.GONE

                ivPreview.visibility = View.GONE
                etInput.isCursorVisible = false

                // Image mode is the emoji popup; text mode dismisses it.
                if (!emojiPopup.isShowing)
                    emojiPopup.show()
            }
        }
    }

    private fun onEditTextClick(view: View) {
        // With an emoticon selected, tapping the field keeps the selection instead of resetting.
        if (selectedEmoticon == null) {
            // 이모티콘 초기화
            setInputMode(TYPE_TEXT)
        }
    }

    private fun onRootClick(view: View) {
        finish()
    }

    /**
     * Every exit path ends here: the popup is dismissed and cleared and the keyboard hidden before
     * closing.
     */
    override fun finish() {
        if (emojiPopup.isShowing) {
            emojiPopup.dismiss()
        }
        emojiPopup.clear()
        DialogUtils.hideKeyboard(this, binding.etInput)
        super.finish()
        overridePendingTransition(0, 0)  // 애니메이션 없애기
    }

    override fun onBackPressed() {
        Logger.i("input onBackPressed")
        super.onBackPressed()
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_send -> {
                val intent = Intent()
                // A selected emoticon takes precedence over typed text; its image URL and title
                // are returned as the message.
                if (selectedEmoticon != null) {
                    intent.putExtra(RESULT_TYPE, TYPE_IMAGE)
                    intent.putExtra(RESULT_IMAGE, selectedEmoticon?.imgUrl)
                    intent.putExtra(RESULT_MSG, selectedEmoticon?.imgTitle)
                } else {
                    intent.putExtra(RESULT_TYPE, TYPE_TEXT)
                    intent.putExtra(RESULT_MSG, binding.etInput.text.toString())
                }

                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            // 말풍선, 선택된 샘플 이미지 초기화. 쓰레드 입력 상태라서 작성할 텍스트 없음
            R.id.iv_chat -> {
                setInputMode(TYPE_TEXT)
            }
            // 웃는 이모티콘, 샘플 이미지 팝업 보이기
            R.id.iv_smile -> {
                setInputMode(TYPE_IMAGE)
            }
            // 돋보기, 입력 글자 있으면 보이고/없으면 안 보임
            R.id.iv_erase -> {
                setInputMode("")
            }
            R.id.chat_container ->
                finish()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLiveChatInputBinding.inflate(layoutInflater)

        setContentView(binding.root)

        emojiPopup = EmojiPopup(this, binding.rootView, this)

        binding.etInput.requestFocus()
        binding.etInput.setOnBackPressListener {
            finish()
        }
        // Non-empty text swaps the smile icon for the erase icon and enables send.
        binding.etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                p0?.let {
                    if (it.isNotEmpty()) {
                        binding.ivErase.visibility = View.VISIBLE
                        binding.ivSmile.visibility = View.GONE
                        binding.btnSend.isEnabled = true
                    } else {
                        binding.ivErase.visibility = View.GONE
                        binding.ivSmile.visibility = View.VISIBLE
                        binding.btnSend.isEnabled = false
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        binding.etInput.setOnClickListener {
            onEditTextClick(it)
        }

        binding.rootView.setOnClickListener {
            onRootClick(it)
        }
        binding.btnSend.setOnClickListener(this)
        binding.chatContainer.setOnClickListener(this)
        binding.ivChat.setOnClickListener(this)
        binding.ivSmile.setOnClickListener(this)
        binding.ivErase.setOnClickListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Mute and freeze events are received only between onResume and onPause.
        BroadcastEventHub.getInstance().deleteObserver(this)
    }

    override fun onResume() {
        super.onResume()
        BroadcastEventHub.getInstance().addObserver(this)
    }

    override fun onSelectEmoji(imageData: GetBroadcastMainListResponse.EmoticonList) {
        // An emoticon can be sent without any typed text.
        selectedEmoticon = imageData

        binding.apply {
            ivPreview.visibility = View.VISIBLE
            // Preview is loaded at 150x70 dp.
            ivPreview.load(imageData.imgUrl, previewWidth, previewHeight)
            ivErase.visibility = View.VISIBLE

            ivChat.visibility = View.GONE
            btnSend.isEnabled = true
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Logger.d("LiveChatInputActivity:onWindowFocusChanged hasFocus $hasFocus")
        // Losing focus returns to text mode; if already in text mode, nothing is cleared.
        if (!hasFocus) setInputMode(TYPE_TEXT)
    }

    override fun update(o: Observable?, data: Any?) {
        // Mute or freeze closes the input with RESULT_CANCELED and RESULT_IS_MUTE set to true, so
        // nothing is sent.
        if (data == "MUTE_ON" || data == "FREEZE_ON") {
            setResult(Activity.RESULT_CANCELED, Intent().putExtra(RESULT_IS_MUTE, true))
            finish()
        }
    }

}
