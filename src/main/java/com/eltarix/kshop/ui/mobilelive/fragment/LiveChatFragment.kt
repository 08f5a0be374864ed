/*
 * Runs the chat overlay of a live broadcast: a reversed message list, a chat input row, and like,
 * share and share-certify buttons whose states follow the broadcast info held by ForegroundPlayer.
 * Messages arrive through the MessageCallback methods, and status, mute and like events arrive
 * through the Observer update method; both are registered in onResume and removed in onPause, so
 * nothing is delivered while paused. An InfoMessage in onSuccess clears the list and starts a
 * chain: previous messages, then group info, then self info, ending in updateMuteState. Sharing is
 * a two-step flow, share first and then certify, linked through the companion's shareType.
 * onViewCreated must bind every lateinit view before the first onResume, because the callbacks
 * touch those views directly.
 */
package com.eltarix.kshop.ui.mobilelive.fragment

import androidx.activity.result.contract.ActivityResultContracts
import com.facebook.share.widget.ShareDialog
import dialog.NickNameDialog
import util.CookieHelper

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Telephony
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.google.gson.Gson
import com.kakao.sdk.common.util.KakaoCustomTabsClient
import com.kakao.sdk.share.ShareClient
import com.kakao.sdk.share.WebSharerClient
import com.kakao.sdk.template.model.Content
import com.kakao.sdk.template.model.FeedTemplate
import com.kakao.sdk.template.model.Link
import com.eltarix.kshop.R
import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.model.livemobile.message.AdminMessage
import com.eltarix.kshop.model.livemobile.message.BaseMessage
import com.eltarix.kshop.model.livemobile.message.InfoMessage
import com.eltarix.kshop.model.livemobile.message.UserMessage
import com.eltarix.kshop.model.livemobile.response.BroadcastInfoResponse
import com.eltarix.kshop.ui.mobilelive.LiveChatInputActivity
import com.eltarix.kshop.ui.mobilelive.dialog.LiveShareDialog
import com.eltarix.kshop.ui.mobilelive.listener.CommonCallback
import com.eltarix.kshop.ui.mobilelive.listener.MessageCallback
import com.eltarix.kshop.ui.mobilelive.widget.FadeEdgeRecyclerView
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo

import adapter.ChatAdapter
import common.BroadcastEventHub
import common.ForegroundPlayer
import logging.Logger
import extensions.availableCall
import extensions.getEncodeUtf8
import extensions.showAlert
import extensions.showNoticeAlert
import extensions.showTitleAlert
import share.ShareType

import j1.h_2

import java.util.Observable
import java.util.Observer

/**
 * The fragment listens for view clicks itself, observes BroadcastEventHub, receives chat callbacks
 * from ForegroundPlayer and handles share picks from LiveShareDialog.
 */
class LiveChatFragment : Fragment(), View.OnClickListener, Observer,
    MessageCallback,
    LiveShareDialog.OnSelectShareListener {
    /**
     * These views are bound in onViewCreated; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tv_user_msg: TextView
    lateinit var rv_chat_list: FadeEdgeRecyclerView
    lateinit var ll_new_msg: ConstraintLayout
    lateinit var new_text: TextView
    lateinit var btn_show_product: Button
    lateinit var chat_container: ConstraintLayout
    lateinit var btn_like: LottieAnimationView
    private lateinit var likeAnimContainer: FrameLayout
    lateinit var btn_share: Button
    lateinit var btn_share_certify: Button
    lateinit var ll_chat_container: LinearLayout
    lateinit var ll_share_container: LinearLayout
    lateinit var ll_share_certify_container: LinearLayout
    private lateinit var chatAdapter: ChatAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * The host's navigation hooks; while this is null, requests for the product page, the login
     * page and hiding the chat are dropped.
     */
    var listener: ChatListener? = null
    var eventFloat = false
    /**
     * Holds the request code of the last Facebook ShareDialog that was built.
     */
    private var shareRequestCode = 0
    /**
     * Set to false by updateMuteState when chatUserYN is not "US"; while false, taps on the chat
     * input are ignored.
     */
    private var chatEnabled = true
    /**
     * Set by updateMuteState; while true, taps on the chat input are ignored and the input shows
     * the mute text.
     */
    private var isMute = false

    /**
     * Created on first use and then kept, so the Facebook share callback and the onActivityResult
     * forwarding use the same instance.
     */
    private val callbackManagerLazy: CallbackManager by lazy {
        CallbackManager.Factory.create()
    }

    /**
     * Launches the SMS share intent; onShareResult handles the return.
     */
    private var shareResultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Launches LiveChatInputActivity; onChatResult handles the returned message or mute flag.
     */
    private var chatResultLauncher: ActivityResultLauncher<Intent>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.w("LiveChatFragment onViewCreated $this")
        tv_user_msg = view.findViewById(R.id.tv_user_msg)
        rv_chat_list = view.findViewById(R.id.rv_chat_list)
        ll_new_msg = view.findViewById(R.id.ll_new_msg)
        btn_show_product = view.findViewById(R.id.btn_show_product)
        chat_container = view.findViewById(R.id.chat_container)
        btn_like = view.findViewById(R.id.btn_like)
        btn_share = view.findViewById(R.id.btn_share)
        btn_share_certify = view.findViewById(R.id.btn_share_certify)
        ll_chat_container = view.findViewById<LinearLayout>(R.id.ll_chat_container)
        new_text = view.findViewById(R.id.new_text)
        ll_share_container = view.findViewById<LinearLayout>(R.id.ll_share_container)
        ll_share_certify_container =
            view.findViewById<LinearLayout>(R.id.ll_share_certify_container)

        // If registration throws IllegalStateException, the launcher stays null and every later
        // launcher?.launch call does nothing.
        try {
            chatResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onChatResult)
        } catch (e: IllegalStateException) {
            Logger.w("LiveChatFragment onCreate chatResultLauncher", e)
        }
        try {
            shareResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onShareResult)
        } catch (e: IllegalStateException) {
            Logger.w("LiveChatFragment onCreate shareResultCode", e)
        }

        // The !! throws if the fragment is not attached to an activity.
        chatAdapter = ChatAdapter(activity!!)
        // With reverseLayout, position 0 sits at the bottom; addFirst puts new messages at 0, so
        // "first visible position is 0" means the user is looking at the newest message.
        layoutManager = LinearLayoutManager(rv_chat_list.context).apply { reverseLayout = true }
        rv_chat_list.layoutManager = layoutManager
        rv_chat_list.adapter = chatAdapter
        rv_chat_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Hides the new-message banner as soon as the user scrolls back down to the newest
                // message.
                if ((layoutManager.findFirstVisibleItemPosition()) == 0) {
                    ll_new_msg.visibility = View.GONE
                }
            }
        })

        // Only the hint depends on login here; updateMuteState later writes the text itself.
        tv_user_msg.hint =
            if (AppPreferences.getInstance().isLogin) getString(R.string.str_chat_input_normal) else getString(
                R.string.str_chat_input_disabled
            )
        // The product button is shown only when a product list exists; otherwise it keeps its
        // layout visibility and gets no click handler.
        if (ForegroundPlayer.getInstance().productList != null) {
            btn_show_product.visibility = View.VISIBLE
            btn_show_product.setOnClickListener { onShowProductClick(it) }
        }
        chat_container.setOnClickListener { onChatContainerClick(it) }
        // Turns off clicks while the like animation plays, so repeated taps cannot restart it
        // mid-way.
        btn_like.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                btn_like.isClickable = false
            }

            override fun onAnimationEnd(animation: Animator) {
                btn_like.isClickable = true
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        likeAnimContainer = view.findViewById(R.id.like_anim_container)
        btn_share.setOnClickListener(this)
        btn_share_certify.setOnClickListener(this)
        btn_like.setOnClickListener(this)
        ll_new_msg.setOnClickListener(this)
        // A share that is still pending in the companion shareType brings back the certify
        // container, for example after the view has been recreated.
        updateShareButtons(shareType != null)
        // This is also the only place where tv_user_msg gets its click listener, and it is
        // attached only when broadcast info already exists.
        checkBroadcastStatus()
    }

    /**
     * Result data that is null is ignored entirely. RESULT_OK sends the message, with an empty
     * image for the "text" type. Any other code that carries data reads is_mute instead.
     */
    private fun onChatResult(result: ActivityResult) {
        result.data?.let {
            if (result.resultCode == Activity.RESULT_OK) {
                val nickName = AppPreferences.getInstance().chatNickName
                val resultType = it.getStringExtra("result_type")
                val msg = it.getStringExtra("msg") ?: ""
                val image = it.getStringExtra("image") ?: ""
                if (resultType == "text") {
                    ForegroundPlayer.getInstance().sendUserMessage(nickName, msg, "")
                } else {
                    ForegroundPlayer.getInstance().sendUserMessage(nickName, msg, image)
                }
            } else {
                val mute = it.getBooleanExtra("is_mute", false)
                updateMuteState(mute)
            }
        }
    }

    /**
     * Any return from the SMS share, whatever its result code, switches the buttons to the certify
     * state.
     */
    private fun onShareResult(result: ActivityResult) {
        updateShareButtons(true)
    }

    private fun onShowProductClick(view: View) {
        listener?.moveProductPage()
    }

    private fun onChatContainerClick(view: View) {
        listener?.hideChatFragment()
    }

    /**
     * Both registrations are undone in onPause, so events and messages that arrive while the
     * fragment is in the background are not seen here.
     */
    override fun onResume() {
        super.onResume()
        Logger.w("LiveChatFragment onResume $this")
        BroadcastEventHub.getInstance().addObserver(this)
        ForegroundPlayer.getInstance().setMessageCallback(this)
    }

    override fun onPause() {
        super.onPause()
        Logger.w("LiveChatFragment onPause $this")
        BroadcastEventHub.getInstance().deleteObserver(this)
        ForegroundPlayer.getInstance().removeMessageCallback(this)
    }

    @SuppressLint("ResourceType")
    override fun onClick(v: View?) {
        // Dispatches on the clicked view's id; a null view matches no branch.
        when (v?.id) {
            R.id.tv_user_msg -> {
                // While muted or disabled, a tap gives no feedback at all.
                if (isMute || !chatEnabled) return
                if (AppPreferences.getInstance().isLogin) {
                    // A nickname is required before chatting; when it is empty, the nickname
                    // dialog opens instead.
                    if (AppPreferences.getInstance().chatNickName.isNotEmpty()) {
                        activity?.let {
                            chatResultLauncher?.launch(LiveChatInputActivity.new(it))
                        }
                    } else {
                        showNickNameDialog()
                    }
                } else {
                    listener?.moveLoginPage(R.string.str_chat_input_disabled)
                }
            }
            R.id.ll_new_msg -> {
                // Position 0 is the newest message because of reverseLayout.
                rv_chat_list.smoothScrollToPosition(0)
                ll_new_msg.visibility = View.GONE
            }
            // With no broadcast info, nothing happens. A status of "OFF" shows a notice, a missing
            // deepLinkUrl shows an error alert, and otherwise the share dialog opens.
            R.id.btn_share -> {
                val broadcastInfo = ForegroundPlayer.getInstance().broadcastInfo
                broadcastInfo?.let {
                    if (it.brdStatus == "OFF") {
                        activity?.let {
                            it.showNoticeAlert(R.string.broadcast_status_off)
                        }
                    } else {
                        val linkUrl = broadcastInfo.deepLinkUrl
                        if (linkUrl != null) {
                            showShareDialog()
                        } else {
                            val btnNm = getString(R.string.str_btn_leaving)
                            showAlert(
                                R.string.str_server_error_nonpay,
                                btnNm,
                                null
                            )
                        }
                    }
                }
            }
            // Certifying a share needs a live broadcast, a login and a nickname, checked in that
            // order; requestShareCertify itself acts only when shareType is set.
            R.id.btn_share_certify -> {
                val broadcastInfo = ForegroundPlayer.getInstance().broadcastInfo
                broadcastInfo?.let {
                    if (it.brdStatus == "OFF") {
                        activity?.let {
                            it.showNoticeAlert(R.string.broadcast_status_off)
                        }
                    } else {
                        if (AppPreferences.getInstance().isLogin) {
                            if (AppPreferences.getInstance().chatNickName.isNotEmpty()) {
                                requestShareCertify()
                            } else {
                                showNickNameDialog()
                            }
                        } else {
                            listener?.moveLoginPage(R.string.str_login_for_share_certify)
                        }
                    }
                }
            }
            // Sends the like to the player and plays the button's own animation; the floating
            // animations come separately, through the SHOW_LIKE_ANIMATION event.
            R.id.btn_like -> {
                val broadcastInfo = ForegroundPlayer.getInstance().broadcastInfo
                broadcastInfo?.let {
                    if (it.brdStatus == "OFF") {
                        activity?.let {
                            it.showNoticeAlert(R.string.broadcast_status_off)
                        }
                    } else {
                        ForegroundPlayer.getInstance().sendLikeAction()
                        btn_like.playAnimation()
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    /**
     * The data is matched by equality. String events and BroadcastInfo objects are handled, and
     * the Int constant 300 matches a boxed 300. Any other value, including "FREEZE_ON", falls
     * through with no effect.
     */
    override fun update(observer: Observable?, data: Any?) {
        Logger.i("LiveChatFragment update $data $this")
        if (data == "group_join_success") {
            checkBroadcastStatus()
        } else if (data == SHOW_LIKE_ANIMATION) {
            playLikeAnimation()
        } else if (data is BroadcastInfoResponse.BroadcastInfo) {
            // "ON" and "READY" show the chat; every other status hides both the list and the input
            // row.
            if (data.brdStatus == "ON" || data.brdStatus == "READY") {
                rv_chat_list.visibility = View.VISIBLE
                ll_chat_container.visibility = View.VISIBLE
            } else {
                rv_chat_list.visibility = View.GONE
                ll_chat_container.visibility = View.GONE
            }
        } else if (data == "MUTE_ON" || data == "MUTE_OFF") {
            updateMuteState(data == "MUTE_ON")
        }
    }

    /**
     * Forwards activity results to the Facebook CallbackManager, so the FacebookCallback
     * registered in onSelectShareType can fire.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns early when detached, because getString needs a context. Muting overwrites the input
     * text, not its hint.
     */
    private fun updateMuteState(mute: Boolean) {
        if (activity == null) return
        if (mute) {
            tv_user_msg.text = getString(R.string.str_main_isMute)
            isMute = true
        } else {
            // When broadcast info is null, unmuting clears isMute but leaves chatEnabled and the
            // text as they were.
            ForegroundPlayer.getInstance().broadcastInfo?.let {
                if (it.chatUserYN == "US") {
                    chatEnabled = true
                    tv_user_msg.text = if (AppPreferences.getInstance().isLogin) getString(R.string.str_chat_input_normal) else getString(R.string.str_chat_input_disabled)
                } else {
                    chatEnabled = false
                    tv_user_msg.text = getString(R.string.broadcast_status_off_etcuser)
                }
            }
            isMute = false
        }
    }

    /**
     * Each call adds a new Lottie view and plays it; each time an animation ends, the view at
     * index 0 (the oldest one added) is removed, so overlapping likes clear up in the order they
     * started.
     */
    private fun playLikeAnimation() {
        val view = LottieAnimationView(context).apply {
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (likeAnimContainer.childCount != 0) {
                        likeAnimContainer.removeViewAt(0)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            // Picks one of three assets at random; for example, a draw of 2 loads
            // "movie_style_02.json".
            setAnimation("movie_style_0${(1..3).random()}.json")
        }
        likeAnimContainer.addView(view)
        view.playAnimation()
    }

    /**
     * Dismisses any dialog already shown under the same tag, so only one nickname dialog is on
     * screen at a time.
     */
    private fun showNickNameDialog() {
        val dialog = childFragmentManager.findFragmentByTag("NickNameDialog")
        if (dialog != null) {
            (dialog as NickNameDialog).dismiss()
        }
        NickNameDialog.new().show(childFragmentManager, "NickNameDialog")
    }

    private fun showShareDialog() {
        // When the broadcast has no thumbnail, the fixed logo image is used.
        val imageUrl = ForegroundPlayer.getInstance().broadcastInfo?.thmbnlUrl
            ?: "https://images.example/d2/emc/ec/common/img/appLogo.png"
        LiveShareDialog.new(imageUrl).apply {
            setSelectShareListener(this@LiveChatFragment)
        }.show(childFragmentManager, "LiveShareDialog")
    }

    /**
     * The chosen type is stored in the companion before sharing begins; it decides whether the
     * certify container appears later and is sent by requestShareCertify.
     */
    override fun onSelectShareType(shareType: String) {
        ForegroundPlayer.getInstance().broadcastInfo?.let { broadcastInfo ->
            val deepLink = broadcastInfo.deepLinkUrl
            if (deepLink != null) {
                Companion.shareType = shareType

                // the deep link holds the web link and the app scheme separated by "||"
                val links = deepLink.split("||")
                val linkUrl = links[0]
                val customScheme = links.getOrElse(1) { "" }

                if (shareType == ShareType.FACE_BOOK.code) {
                    // Cancel and success both switch the buttons to certify; an error is only
                    // logged and leaves the buttons as they are.
                    ShareDialog(this).apply {
                        shareRequestCode = requestCode
                        registerCallback(callbackManager,
                            object : FacebookCallback<Sharer.Result> {
                                override fun onCancel() {
                                    updateShareButtons(true)
                                }

                                override fun onError(error: FacebookException) {
                                    Logger.i("facebook share onError : $error")
                                }

                                override fun onSuccess(result: Sharer.Result) {
                                    updateShareButtons(true)
                                }
                            })
                    }.show(h_2.a_2().setContentUrl(Uri.parse(linkUrl)).build())
                } else if (shareType == ShareType.KAKAO.code) {
                    val title = broadcastInfo.brdSchdNm
                    val imageUrl = broadcastInfo.thmbnlUrl
                        ?: "https://images.example/d2/emc/ec/common/img/appLogo.png"

                    openKakaoShare(title, imageUrl, linkUrl, customScheme)
                } else if (shareType == ShareType.SMS.code) {
                    activity?.let {
                        // When availableCall fails, an alert is shown instead, and its button
                        // clears the pending shareType.
                        if (availableCall(it)) {
                            val content =
                                getString(R.string.txt_share_default_message, broadcastInfo.brdSchdNm).plus("\n")
                                    .plus(linkUrl)
                            // shareResultLauncher may be null if registration failed, in which
                            // case no SMS intent is started.
                            shareResultLauncher?.launch(createSmsIntent(it, content))
                        } else {
                            val title = getString(R.string.str_permission_share)
                            val msg = getString(R.string.str_permission_share2)
                            val btn = getString(R.string.str_btn_leaving)
                            it.showTitleAlert(title, msg, btn, null) {
                                Companion.shareType = null
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only while a share is pending. On success it brings back the share container and clears
     * shareType; on error it only logs, so the certify button stays visible.
     */
    private fun requestShareCertify() {
        shareType?.let {
            ForegroundPlayer.getInstance().sendShareCertify(it, object : CommonCallback {
                override fun onSuccess() {
                    updateShareButtons(false)
                    shareType = null
                }

                override fun onError(code: Int, desc: String) {
                    Logger.i("kakao share error : $code || msg : $desc")
                }
            })
        }
    }

    /**
     * successShare true shows the certify container and false shows the share container. Users
     * whose chatUserYN is not "US" just have the pending share cleared and visibility left alone;
     * without broadcast info, nothing changes.
     */
    private fun updateShareButtons(successShare: Boolean) {
        ForegroundPlayer.getInstance().broadcastInfo?.let { broadcastInfo ->
            if (broadcastInfo.chatUserYN != "US") {
                shareType = null
                return
            }
            if (successShare) {
                ll_share_container.visibility = View.GONE
                ll_share_certify_container.visibility = View.VISIBLE
            } else {
                ll_share_container.visibility = View.VISIBLE
                ll_share_certify_container.visibility = View.GONE
            }
        }
    }

    private fun openKakaoShare(title: String, imageUrl: String, linkUrl: String, customScheme: String) {
        activity?.let { shareKakaoFeed(it, title, imageUrl, linkUrl, customScheme) }
    }

    /**
     * Takes a percentage of the screen height above the input row. For example, a device height of
     * 2000 and a row height of 200 with "DEF" give 1800 * 50 / 100 = 900. It returns 0 when there
     * is no context.
     */
    private fun calculateChatHeight(chatHeightRatio: String): Int {
        val height = context?.let {
            val deviceHeight: Int = CookieHelper.getRealDeviceHeight(it) - ll_chat_container.height
            // Integer math multiplies before dividing, so the result is truncated only once.
            deviceHeight * ChatHeightRatio.parse(chatHeightRatio) / 100
        } ?: 0
        return height
    }

    private fun checkBroadcastStatus() {
        val broadcastInfo = ForegroundPlayer.getInstance().broadcastInfo
        Logger.i("LiveChatFragment checkBroadcastStatus $broadcastInfo $this")
        broadcastInfo?.let {
            tv_user_msg.setOnClickListener(this)
            if (it.brdStatus == "READY" || it.brdStatus == "ON") {
                rv_chat_list.visibility = View.VISIBLE
                ll_chat_container.visibility = View.VISIBLE

                // Posting waits for a layout pass, so ll_chat_container.height is measured rather
                // than 0 when the height is calculated.
                ll_chat_container.post {
                    val layoutParams = rv_chat_list.layoutParams
                    layoutParams.height = calculateChatHeight(broadcastInfo.chatHeight)
                    rv_chat_list.layoutParams = layoutParams

                    // The fade covers half the list height, for example 450 for a 900-pixel list.
                    rv_chat_list.setFadingEdgeLength(layoutParams.height / 2)
                }
            } else {
                rv_chat_list.visibility = View.GONE
                ll_chat_container.visibility = View.GONE
            }
        }
    }

    /**
     * Looks for this broadcast's chat group in the result. If the group has silenceAll, the user
     * is muted; otherwise, and also when the group is missing or the call fails, the per-user
     * state is checked. A null result ends the chain with only a log.
     */
    private fun fetchGroupInfo() {
        ForegroundPlayer.getInstance()
            .getGroupInfo(object : TIMValueCallBack<MutableList<TIMGroupDetailInfoResult>> {
                override fun onSuccess(result: MutableList<TIMGroupDetailInfoResult>?) {
                    result?.let {
                        val list = result.filter { info ->
                            info.groupId == ForegroundPlayer.getInstance().broadcastInfo?.chatGroupId
                        }
                        if (list.isNotEmpty()) {
                            if (list[0].isSilenceAll) {
                                updateMuteState(true)
                            } else {
                                fetchSelfInfo()
                            }
                        } else {
                            fetchSelfInfo()
                        }
                    }
                    Logger.i("getGroupInfo onSuccess : ${Gson().toJson(result)}")
                }

                override fun onError(code: Int, desc: String?) {
                    Logger.i("getGroupInfo onError : $code || message : $desc")
                    fetchSelfInfo()
                }
            })
    }

    private fun fetchSelfInfo() {
        // Any remaining silenceSeconds above 0 counts as muted. An error unmutes, and a null
        // result leaves the state unchanged.
        ForegroundPlayer.getInstance().getSelfInfo(object : TIMValueCallBack<TIMGroupSelfInfo> {
            override fun onSuccess(result: TIMGroupSelfInfo?) {
                if (result != null) {
                    updateMuteState(result.silenceSeconds > 0)
                }
                Logger.i("getSelfInfo onSuccess : ${Gson().toJson(result)}")
            }

            override fun onError(code: Int, desc: String?) {
                Logger.i("getSelfInfo onError : $code || message : $desc")
                updateMuteState(false)
            }

        })
    }

    /**
     * The banner appears only when the user has scrolled away and the message is a UserMessage;
     * when the newest message is visible, the list stays pinned to it.
     */
    override fun onUserMessage(message: BaseMessage) {
        chatAdapter.addFirst(message)
        if ((layoutManager.findFirstVisibleItemPosition()) != 0) {
            if (message is UserMessage) {
                ll_new_msg.visibility = View.VISIBLE
                new_text.text = message.message
            }
        } else {
            layoutManager.scrollToPosition(0)
        }
    }

    override fun onAdminMessage(adminMsg: AdminMessage) {
        // Freeze events set the local mute and are republished to BroadcastEventHub as their type
        // string; update in this class does not act on those strings.
        if (adminMsg.type == "FREEZE_ON" || adminMsg.type == "FREEZE_OFF") {
            updateMuteState(adminMsg.type == "FREEZE_ON")
            BroadcastEventHub.getInstance().updateValue(adminMsg.type)
        }
        chatAdapter.addFirst(adminMsg)
        // Unlike user messages, every admin message raises the banner when the user has scrolled
        // away.
        if ((layoutManager.findFirstVisibleItemPosition()) != 0) {
            ll_new_msg.visibility = View.VISIBLE
            new_text.text = adminMsg.message
        } else {
            layoutManager.scrollToPosition(0)
        }
    }

    /**
     * An InfoMessage marks a (re)join. Other messages are simply prepended.
     */
    override fun onSuccess(message: BaseMessage) {
        Logger.e("LiveChatFragment:onSuccess message $message")
        if (message is InfoMessage) {
            // for "US" chat users, append the reconnect notice
            val dataInfo = ForegroundPlayer.getInstance().broadcastInfo
            if (dataInfo != null) {
                // For "US" users, an empty info text becomes just the reconnect string, and a text
                // such as "Joined" becomes "Joined " followed by the reconnect string.
                if (dataInfo.chatUserYN == "US") {
                    message.message =
                        if (message.message.isEmpty()) getString(R.string.txt_chat_reconnect) else message.message + " " + getString(
                            R.string.txt_chat_reconnect
                        )
                }
            }
            // Clearing first means that on reconnect the list is rebuilt from the info line and
            // the messages fetched next.
            chatAdapter.clear()
            if (message.message.isNotEmpty()) {
                chatAdapter.addFirst(message)
            }
            // 이전 메시지 받아오기
            ForegroundPlayer.getInstance().getPrevMessage(object : CommonCallback {
                override fun onSuccess() {
                    fetchGroupInfo()
                }

                override fun onError(code: Int, desc: String) {
                    fetchGroupInfo()
                }
            })
        } else {
            chatAdapter.addFirst(message)
        }
        // Every success scrolls to the newest message, even if the user had scrolled away.
        layoutManager.scrollToPosition(0)
    }

    override fun onSendError(code: Int, msg: String?) {
        Logger.e("onSendError code : $code || msg : $msg")
        // Code 80001 maps to the chat-filter text and 10017 to the muted text; any other code
        // shows the generic send failure.
        val msgStr =
            when (code) {
                80001 -> getString(R.string.txt_send_chat_filter)
                10017 -> getString(R.string.txt_muted)
                else -> getString(R.string.txt_send_chat_fail)
            }
        Toast.makeText(activity, msgStr, Toast.LENGTH_SHORT).show()
    }

    /**
     * Every access returns the single lazily created manager.
     */
    private val callbackManager: CallbackManager
        get() {
            return callbackManagerLazy
        }

    /**
     * Percentages of the available height used for the chat list.
     */
    enum class ChatHeightRatio(val value: Int) {
        MIN(40), DEF(50), MAX(60);

        companion object {
            /**
             * "MIN" gives 40 and "DEF" gives 50; "MAX", and any other string including an empty
             * one, gives 60.
             */
            fun parse(type: String): Int =
                if (type == MIN.name) MIN.value else if (type == DEF.name) DEF.value else MAX.value
        }
    }

    /**
     * Implemented by the host to handle navigation that this fragment cannot do itself.
     */
    interface ChatListener {
        fun moveProductPage()
        /**
         * Takes a string resource id that explains why login is needed.
         */
        fun moveLoginPage(@IdRes text: Int)
        fun hideChatFragment()
    }

    /**
     * shareType lives in the companion, so it is shared by all instances and outlasts a recreated
     * fragment for as long as the process lives.
     */
    companion object {
        var shareType: String? = null

        /**
         * The event value that update matches to start the floating like animation.
         */
        const val SHOW_LIKE_ANIMATION = 300
        fun new(): LiveChatFragment {
            return LiveChatFragment()
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent. It is aimed at the default SMS app when one is set;
     * otherwise the system may resolve it to any ACTION_SEND handler.
     */
    private fun createSmsIntent(activity: Activity, message: String): Intent {
        return Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, message)

            val defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(activity)
            // The backquotes are needed because package is a Kotlin keyword.
            defaultSmsPackage?.let { `package` = it }
        }
    }

    private fun shareKakaoFeed(activity: Activity, title: String, imageUrl: String, linkUrl: String, customScheme: String) {
        val desc = getString(R.string.txt_share_default_message, title)
        // The web and mobile links are the same URL; the app execution parameters carry the
        // UTF-8-encoded URL and the scheme from the deep link.
        val link = Link(
            webUrl = linkUrl,
            mobileWebUrl = linkUrl,
            androidExecutionParams = mapOf(
                "url" to getEncodeUtf8(linkUrl).toString(),
                "scheme" to customScheme
            ),
            iosExecutionParams = mapOf(
                "url" to getEncodeUtf8(linkUrl).toString(),
                "scheme" to customScheme
            )
        )
        // The feed's single button repeats the content link, so a tap on either one opens the same
        // target.
        val defaultFeed = FeedTemplate(
            content = Content(
                title = desc,
                imageUrl = imageUrl,
                link = link,
            ),
            social = null,
            buttonTitle = null,
            buttons = listOf(
                com.kakao.sdk.template.model.Button(
                    title = "예시몰에서 확인",
                    link = Link(
                        webUrl = linkUrl,
                        mobileWebUrl = linkUrl,
                        androidExecutionParams = mapOf(
                            "url" to getEncodeUtf8(linkUrl).toString(),
                            "scheme" to customScheme
                        ),
                        iosExecutionParams = mapOf(
                            "url" to getEncodeUtf8(linkUrl).toString(),
                            "scheme" to customScheme
                        )
                    ),
                )
            ),
        )

        val kakaoSharer = ShareClient.instance
        // Without KakaoTalk, the share goes through the web sharer URL in a custom tab; if
        // openWithDefault throws UnsupportedOperationException, open is tried, and if no activity
        // handles it the share is dropped silently.
        if (!kakaoSharer.isKakaoTalkSharingAvailable(activity)) {
            // without KakaoTalk, fall back to the web sharer in a custom tab
            val shareUrl: Uri = WebSharerClient.instance.makeDefaultUrl(defaultFeed)
            try {
                KakaoCustomTabsClient.openWithDefault(activity, shareUrl)
            } catch (e: UnsupportedOperationException) {
                try {
                    KakaoCustomTabsClient.open(activity, shareUrl)
                } catch (e: ActivityNotFoundException) {
                    return
                }
            }
            return
        }
        // On success, the returned intent is started to open KakaoTalk; an error is shown as a
        // notice alert. The share buttons are not updated on this path.
        kakaoSharer.shareDefault(activity, defaultFeed, null) { sharingResult, error ->
            if (error != null) {
                activity.showNoticeAlert(error.localizedMessage)
            } else if (sharingResult != null) {
                activity.startActivity(sharingResult.intent)
                Log.w("ShareManager", "Warning Msg: ${sharingResult.warningMsg}")
                Log.w("ShareManager", "Argument Msg: ${sharingResult.argumentMsg}")
            }
        }
    }
}
