/*
 * Shows a live quiz as a dialog pinned to the top of the screen, built from a QuizData read from
 * the fragment arguments. Creating the view fills in the question and one tappable row per answer
 * and starts a one-second countdown. When the countdown completes, a chosen answer is reported
 * through OnSendQuizListener and the correct row is shown, while no choice closes the dialog. A
 * second timer keeps the result visible for answerShowTime seconds, then closes the dialog, first
 * asking QuizListener to show the prize popup when prizeOnComplete is set. selectedAnswer,
 * answered and prizeOnComplete carry state between the click handler and the two timer callbacks.
 */
package com.eltarix.kshop.ui.mobilelive.dialog

import logging.Logger

import util.CookieHelper

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.eltarix.kshop.R
import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.model.livemobile.message.QuizData
import com.eltarix.kshop.ui.mobilelive.MobileLiveActivity

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import databinding.LiveQuizBinding

/**
 * 라이브 퀴즈 팝업
 */
class LiveQuizDialog : DialogFragment(), View.OnClickListener {

    /**
     * Read from the arguments in onCreate; if it is null, no question, answers or timer are set
     * up.
     */
    private var quizData: QuizData? = null
    /**
     * Set only through new(); unlike quizData it is not stored in the arguments bundle.
     */
    private var listener: QuizListener? = null
    /**
     * Result-display timer started by revealAnswer; disposed on completion, on close and in
     * onDestroyView.
     */
    private var answerTimer: Disposable? = null
    private var quizTimer: Disposable? = null
    private var sendQuizListener: OnSendQuizListener? = null
    /**
     * Once true, onClick ignores answer taps, so the choice cannot change after the answer is
     * shown.
     */
    private var answered = false            // 정답 노출 여부
    private var prizeOnComplete = false     // 정답이면서 savingTp = NW일 경우 확정 당첨 팝업 노출 여부(prizeImgUrl 사용)
    private var binding: LiveQuizBinding? = null
    /**
     * Holds the zero-based index of the chosen row as a string, taken from its tag, and is
     * compared directly with quiz.quizAnswer; empty means nothing was chosen.
     */
    private var selectedAnswer = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            quizData = it.getParcelable(KEY_QUIZ_DATA)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LiveQuizBinding.inflate(inflater, container, false)
        // Reset on every view creation so a recreated view starts with nothing answered or chosen.
        answered = false
        selectedAnswer = ""
        binding!!.btnClose.setOnClickListener(this)
        binding!!.flProgressContainer.setVisibility(View.VISIBLE)
        binding!!.ivCorrectAnswer.setVisibility(View.GONE)
        quizData?.let {
            // The bar's max is the answer time, and the timer then sets progress to elapsed
            // seconds while the text shows the seconds left.
            binding!!.countProgress.max = it.quizShowTime.toInt()
            binding!!.countProgress.progress = it.quizShowTime.toInt()
            binding!!.tvQuizCount.setText(it.quizShowTime.toInt().toString())
            binding!!.tvQuestion.text = it.quizQuestion
            // Started before the answer rows exist, but its first tick is posted to the main
            // thread, so the rows are added first.
            startQuizTimer(it.quizShowTime)
            populateAnswers(it.quizAnswerlist)
        }
        return binding!!.root
    }

    override fun onDestroyView() {
        // Disposing here keeps the completion callbacks from touching a view that is going away.
        quizTimer?.dispose()
        answerTimer?.dispose()
        super.onDestroyView()
        // Cleared after super so late callbacks see null, and the binding?. calls become no-ops.
        binding = null
    }

    /**
     * 다이얼로그 윈도우 설정(상단 노출, 배경 dim 제거, 바깥 영역 터치 허용)
     */
    override fun onStart() {
        super.onStart()
        dialog?.let {
            // Back press and outside taps cannot close the quiz; only the close button or the
            // timers do.
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            val window = it.window
            window?.let { w ->
                w.setGravity(Gravity.TOP)
                w.setWindowAnimations(R.style.QuizDialogSlideAnimation)
                // The transparent inset leaves 14dp on each side and 24dp above the content.
                w.setBackgroundDrawable(
                    InsetDrawable(
                        ColorDrawable(Color.TRANSPARENT),
                        CookieHelper.dpToPixel(14), CookieHelper.dpToPixel(24),
                        CookieHelper.dpToPixel(14), 0
                    )
                )

                // No dimming is drawn, so the live screen behind stays fully visible.
                w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

                // FLAG_NOT_TOUCH_MODAL sends touches outside the dialog window to the windows
                // behind it, so the live screen stays usable.
                w.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                )
            }
        }
    }


    /**
     * 답변 아이템(wr_item_quiz_answer) 생성
     */
    private fun populateAnswers(answerList: List<QuizData.Answer>?) {
        if (answerList.isNullOrEmpty()) {
            return
        }

        answerList.forEachIndexed { index, answer ->
            val container = binding?.llAnswerContainer ?: return
            val itemView = LayoutInflater.from(requireContext())
                .inflate(R.layout.wr_item_quiz_answer, container, false)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.topMargin = CookieHelper.dpToPixel(8)
            // The index tag is how onClick and revealAnswer map a row to an answer value.
            itemView.tag = index
            itemView.setOnClickListener(this)
            val tvAnswer: TextView = itemView.findViewById(R.id.tvAnswer)
            tvAnswer.text = answer.answer
            itemView.layoutParams = params
            container.addView(itemView)
        }
    }

    /**
     * 퀴즈 응답 시간 타이머
     */
    private fun startQuizTimer(showTime: Long) {
        context?.let { CookieHelper.playEventAlertSound(it) }
        // Emits 0..showTime once a second starting at once, then completes. For showTime 10 the
        // text goes 10, 9, …, 0 over about ten seconds, and then onQuizComplete runs.
        quizTimer = Flowable.intervalRange(0, showTime + 1, 0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ time ->
                binding?.tvQuizCount?.text = (showTime - time.toInt()).toString()
                binding?.countProgress?.progress = time.toInt()
            }, {
                Logger.i("quiz dispose throw : $it")
            }, {
                onQuizComplete()
            })
    }

    /**
     * 퀴즈 응답 시간 종료
     * 선택한 답이 있는 경우 결과를 전송하고 정답공개
     * 아무것도 선택하지 못하고 응답 시간이 끝난 경우 DIALOG를 닫음
     */
    private fun onQuizComplete() {
        Logger.i("onComplete")
        quizData?.let { quiz ->
            if (selectedAnswer.isNotEmpty()) {
                // isCorrect is "Y" when the chosen index string equals quizAnswer, otherwise "N".
                // The correct answer and savingTp are passed along unchanged.
                sendQuizListener?.onSendQuiz(
                    quiz.quizId,
                    if (quiz.quizAnswer == selectedAnswer) {
                        "Y"
                    } else {
                        "N"
                    },
                    quiz.quizAnswer,
                    quiz.savingTp
                )
                revealAnswer()
            } else {
                // With no selection nothing is sent and no answer is shown.
                dismissAllowingStateLoss()
            }
        }
        quizTimer?.dispose()
    }

    /**
     * 정답 공개(정답자와 오답자 모듀 정답 확인 가능)
     */
    private fun revealAnswer() {
        // Set first so answer taps are blocked from here on.
        answered = true
        binding?.flProgressContainer?.setVisibility(View.GONE)
        binding?.ivCorrectAnswer?.setVisibility(View.VISIBLE)
        quizData?.let { quiz ->
            // 정답이면서 savingTp이 "NW"일 경우 정답 노출 시간이 지나면
            // prizeImgUrl을 사용해서 확정 당첨팝업을 띄운다.
            prizeOnComplete = "NW" == quiz.savingTp && quiz.quizAnswer == selectedAnswer

            // 정답 항목 표시
            binding?.llAnswerContainer?.let { container ->
                if (container.childCount != 0) {
                    // quizAnswer is parsed as a zero-based row index. getChildAt yields null for
                    // an index outside the rows, which skips the highlight.
                    container.getChildAt(quiz.quizAnswer.toInt())?.let { view ->
                        view.background =
                            ContextCompat.getDrawable(requireContext(), R.drawable.btn_quiz_ok_s)
                        view.findViewById<TextView>(R.id.tvAnswer).setTextColor(
                            ContextCompat.getColor(
                                view.context,
                                R.color.color_4e80ff
                            )
                        )
                    }
                }
            }

            // 정답 결과 노출
            binding?.ivCorrectAnswer?.background =
                ContextCompat.getDrawable(
                    requireContext(),
                    if (selectedAnswer == quiz.quizAnswer) {
                        R.drawable.btn_video_end_win
                    } else {
                        R.drawable.btn_video_end_lose
                    }
                )

            // 정답 타이머
            answerTimer = Flowable.intervalRange(1, quiz.answerShowTime, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ time -> Logger.i("answer show : $time") }, {
                    Logger.i("correct Error")
                }, {
                    onAnswerComplete(quiz)
                })
        }
    }

    /**
     * 정답 공개 시간 만료
     */
    private fun onAnswerComplete(quiz: QuizData) {
        // Set in revealAnswer only for a correct answer when savingTp is "NW".
        if (prizeOnComplete) {
            showEventDialog(quiz.prizeImgUrl)
        }
        answerTimer?.dispose()
        dismissAllowingStateLoss()
    }

    /**
     * 확정 당첨 팝업
     */
    private fun showEventDialog(prizeImgUrl: String) {
        listener?.showEventDialog(prizeImgUrl)
    }

    /**
     * 답 선택/닫기 버튼
     */
    override fun onClick(v: View?) {
        val id = v?.id
        // Any view other than the close button is an answer row added by populateAnswers.
        if (id != null && id == R.id.btnClose) {
            quizTimer?.dispose()
            answerTimer?.dispose()
            // Closing during the result display still shows the prize popup that the answer timer
            // would have shown.
            if (prizeOnComplete) {
                quizData?.let {
                    showEventDialog(it.prizeImgUrl)
                }
            }
            dismiss()
        } else {
            if (answered) {
                return
            }
            // The login check applies only when the host context is MobileLiveActivity; elsewhere
            // taps are accepted without it.
            if (context is MobileLiveActivity && !AppPreferences.getInstance().isLogin) {
                listener?.moveLoginPage(R.string.activity_login)
                return
            }
            v?.isSelected = true
            selectedAnswer = v?.tag.toString()

            // 선택한 답을 제외하고 unselect 처리
            binding?.llAnswerContainer?.let { container ->
                for (i in 0 until container.childCount) {
                    val view = container.getChildAt(i)
                    val payload = view.tag
                    view.isSelected = payload.toString() == selectedAnswer
                }
            }
        }
    }

    /**
     * Wraps a four-argument lambda (id, "Y"/"N", correct answer, savingTp) as the
     * OnSendQuizListener used by onQuizComplete. Without this call no result is sent.
     */
    fun setListener(listener: (String, String, String, String) -> Unit) {
        sendQuizListener = object : OnSendQuizListener {
            override fun onSendQuiz(id: String, isCorrect: String, answer: String, savingTp: String) {
                listener(id, isCorrect, answer, savingTp)
            }
        }
    }

    companion object {

        const val TAG = "LiveQuizDialog"
        private const val KEY_QUIZ_DATA = "quiz_data"

        /**
         * quizData goes into the arguments so onCreate can read it back.
         */
        fun new(quizData: QuizData, listener: QuizListener? = null): LiveQuizDialog {
            val dialog = LiveQuizDialog()
            dialog.listener = listener
            val args = Bundle()
            args.putParcelable(KEY_QUIZ_DATA, quizData)
            dialog.arguments = args
            return dialog
        }
    }

    interface OnSendQuizListener {
        fun onSendQuiz(id: String, isCorrect: String, answer: String, savingTp: String)
    }

    interface QuizListener {
        fun moveLoginPage(@StringRes text: Int)
        fun showEventDialog(prizeImgUrl: String)
    }
}
