/*
 * Shows a full-screen share popup that loads the image at the URL passed to new() and offers
 * close, Facebook, KakaoTalk and SMS buttons. Each share button hands the matching ShareType code
 * to the registered OnSelectShareListener and then dismisses. Close only dismisses.
 */
package com.eltarix.kshop.ui.mobilelive.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide

import databinding.LiveShareBinding

import share.ShareType

/**
 * 공유 기능 팝업
 */
class LiveShareDialog : DialogFragment() {

    /**
     * Read from the arguments, where a missing key becomes an empty string; used only as the image
     * source for ivShare.
     */
    private var shareUrl: String? = null
    /**
     * Null unless setSelectShareListener was called; share buttons then only dismiss.
     */
    private var selectShareListener: OnSelectShareListener? = null
    private var binding: LiveShareBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key falls back to an empty string, not null.
            shareUrl = it.getString(KEY_SHARE_URL, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LiveShareBinding.inflate(inflater, container, false)
        binding!!.btnClose.setOnClickListener(this::onCloseClick)
        binding!!.btnFacebook.setOnClickListener(this::onFacebookClick)
        binding!!.btnKakao.setOnClickListener(this::onKakaoClick)
        binding!!.btnSms.setOnClickListener(this::onSmsClick)

        // Glide is given the fragment's context, and the load targets the binding's image view.
        context?.let { context ->
            Glide.with(context).load(shareUrl).into(binding!!.ivShare)
        }
        return binding!!.root
    }


    /**
     * 닫기 버턴
     */
    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * 페이스북 공유 버턴
     */
    private fun onFacebookClick(view: View) {
        // The listener gets the code string, not the ShareType value, and it runs before the
        // dismiss.
        selectShareListener?.onSelectShareType(ShareType.FACE_BOOK.code)
        dismiss()
    }

    /**
     * 카카오톡 공유 버턴
     */
    private fun onKakaoClick(view: View) {
        selectShareListener?.onSelectShareType(ShareType.KAKAO.code)
        dismiss()
    }

    /**
     * SMS 공유 버턴
     */
    private fun onSmsClick(view: View) {
        selectShareListener?.onSelectShareType(ShareType.SMS.code)
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * The transparent window background with MATCH_PARENT on both axes lets the layout cover the
     * whole screen with its own drawing.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let {
            it.window?.let { w ->
                w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                w.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
            }
        }
    }

    fun setSelectShareListener(onSelectShareListener: OnSelectShareListener) {
        selectShareListener = onSelectShareListener
    }

    companion object {

        const val TAG = "LiveShareDialog"
        private const val KEY_SHARE_URL = "url"

        fun new(url: String): LiveShareDialog {
            val dialog = LiveShareDialog()
            val args = Bundle()
            args.putString(KEY_SHARE_URL, url)
            dialog.arguments = args
            return dialog
        }
    }

    interface OnSelectShareListener {
        fun onSelectShareType(shareType: String)
    }
}
