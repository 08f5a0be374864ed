package com.eltarix.kshop.model.livemobile.message

/** A line of the live chat. */
abstract class BaseMessage(open var message: String)

/** A viewer's message: text, or an emoticon's title with its image. */
class UserMessage(val nickName: String, override var message: String, val image: String = "") : BaseMessage(message)

/** What the broadcast's admin says; its type tells a freeze of the chat ("FREEZE_ON", "FREEZE_OFF"). */
class AdminMessage(val type: String, override var message: String) : BaseMessage(message)

/** The chat's own notice, first on joining. */
class InfoMessage(override var message: String) : BaseMessage(message)
