/*
 * Carries a live quiz from Gson-parsed JSON across a Parcel. writeToParcel writes the eight fields
 * in declaration order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. The answers travel as their bare strings and are wrapped as Answer again on
 * reading.
 */
package com.eltarix.kshop.model.livemobile.message

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A live quiz: its question and answers, the right answer as the answer's index ("0", "1", ...),
 * how long it asks and shows the answer (seconds), and its prize (savingTp "NW": a prize popup,
 * prizeImgUrl).
 */
class QuizData(
    @SerializedName("quizId") val quizId: String,
    @SerializedName("quizQuestion") val quizQuestion: String,
    @SerializedName("quizAnswerlist") val quizAnswerlist: List<Answer>?,
    @SerializedName("quizAnswer") val quizAnswer: String,
    @SerializedName("quizShowTime") val quizShowTime: Long,
    @SerializedName("answerShowTime") val answerShowTime: Long,
    @SerializedName("savingTp") val savingTp: String,
    @SerializedName("prizeImgUrl") val prizeImgUrl: String,
) : Parcelable {
    class Answer(@SerializedName("answer") val answer: String)

    /**
     * Reads must follow writeToParcel's order exactly. A string that reads back as null becomes
     * empty, and a list written as null comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.createStringArrayList()?.map { Answer(it) },
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(quizId)
        parcel.writeString(quizQuestion)
        // Flattens the answers to their text: Answer("A") and Answer("B") go as ["A", "B"], which
        // the constructor wraps back into Answer objects.
        parcel.writeStringList(quizAnswerlist?.map { it.answer })
        parcel.writeString(quizAnswer)
        parcel.writeLong(quizShowTime)
        parcel.writeLong(answerShowTime)
        parcel.writeString(savingTp)
        parcel.writeString(prizeImgUrl)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QuizData> {
            override fun createFromParcel(parcel: Parcel) = QuizData(parcel)
            override fun newArray(size: Int) = arrayOfNulls<QuizData>(size)
        }
    }
}
