// Stands in for Tencent's IM SDK (not served): a group message and its elements, as the live chat
// reads them (a custom element carries the app's JSON, a group system element the server's notice).
package com.tencent.imsdk

enum class TIMElemType { Custom, GroupSystem }

open class TIMElem(val type: TIMElemType)

class TIMCustomElem(val data: ByteArray) : TIMElem(TIMElemType.Custom)

class TIMGroupSystemElem(val groupId: String, val userData: ByteArray) : TIMElem(TIMElemType.GroupSystem)

class TIMMessage {
    private val elements = ArrayList<TIMElem>()
    /** Who sent it: a user's id, or "admin" for what the server posts. */
    var sender: String = ""
        internal set

    fun addElement(elem: TIMElem) = elements.add(elem)

    val elementCount: Int get() = elements.size

    fun getElement(i: Int): TIMElem = elements[i]
}

fun interface TIMMessageListener {
    /** New messages of the joined groups; true would stop later listeners. */
    fun onNewMessages(messages: List<TIMMessage>): Boolean
}

interface TIMCallBack {
    fun onError(code: Int, desc: String?)
    fun onSuccess()
}

interface TIMValueCallBack<T> {
    fun onError(code: Int, desc: String?)
    fun onSuccess(data: T?)
}
