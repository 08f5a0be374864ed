package com.eltarix.kshop.model.livemobile.message

import com.google.gson.annotations.SerializedName

/**
 * The JSON a live chat message carries. [type] says what it is: "USER" (a viewer's message),
 * "ADMIN", "FREEZE_ON"/"FREEZE_OFF" (the admin's), "MUTE_ON"/"MUTE_OFF" (the user is muted),
 * "NOTICE", "QUIZ", "EVENT", "SYSTEM", "LIKE", "MLSTART"/"MLSTOP" (the broadcast started or
 * stopped) and "KICK".
 */
class MessageElem(
    @SerializedName("type") val type: String,
    @SerializedName("nickName") val nickName: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("image") val image: String? = null,
    @SerializedName("notice") val notice: NoticeData? = null,
    @SerializedName("quiz") val quiz: QuizData? = null,
    @SerializedName("event") val event: EventMessage? = null,
)

/** The broadcast's notice, shown over the player. */
class NoticeData(@SerializedName("message") val message: String)

/** An event of the broadcast: its image, shown in a popup. */
class EventMessage(@SerializedName("title") val title: String?, @SerializedName("imgUrl") val imgUrl: String)
