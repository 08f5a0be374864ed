// Stands in for Tencent's IM SDK (not served; its service can't be reached): the login and the
// groups of the live chat, kept in memory. What the user sends to a group is kept in that group's
// history (read back by getGroupMessages); what the server stand-in posts to a group (an admin's
// message, a quiz, a kick, a broadcast's start or stop) is fetched from it while the group is
// joined, at the app's chosen server (AppConfig.apiBaseUrl), with the group's silence and the
// user's mute, and handed to the message listeners on the main thread.
package com.tencent.imsdk

import android.os.Handler
import android.os.Looper
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo
import config.AppConfig
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList

class TIMManager private constructor() {
    private class Group(val id: String) {
        val history = ArrayList<TIMMessage>()
        @Volatile var silenceAll = false
        @Volatile var muteSeconds = 0L
    }

    private val main = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<TIMMessageListener>()
    private val groups = HashMap<String, Group>()

    var loginUser: String? = null
        private set

    fun addMessageListener(listener: TIMMessageListener) = listeners.add(listener)

    fun removeMessageListener(listener: TIMMessageListener) = listeners.remove(listener)

    fun login(user: String, userSig: String, callback: TIMCallBack) {
        if (user.isEmpty() || userSig.isEmpty()) return fail(callback, 6017, "user or userSig is empty")
        loginUser = user
        main.post { callback.onSuccess() }
    }

    fun logout(callback: TIMCallBack?) {
        synchronized(groups) { groups.clear() }
        loginUser = null
        callback?.let { main.post { it.onSuccess() } }
    }

    /** Joins [groupId] and fetches what the server posts to it until the group is quit. */
    fun joinGroup(groupId: String, callback: TIMCallBack) {
        val user = loginUser ?: return fail(callback, 6014, "not logged in")
        val group = synchronized(groups) { groups.getOrPut(groupId) { Group(groupId).also { pull(it, user) } } }
        main.post { if (isJoined(group)) callback.onSuccess() }
    }

    fun quitGroup(groupId: String, callback: TIMCallBack?) {
        synchronized(groups) { groups.remove(groupId) }
        callback?.let { main.post { it.onSuccess() } }
    }

    fun sendGroupMessage(groupId: String, message: TIMMessage, callback: TIMValueCallBack<TIMMessage>) {
        val group = synchronized(groups) { groups[groupId] } ?: return fail(callback, 10007, "not a member of $groupId")
        if (group.silenceAll || group.muteSeconds > 0) return fail(callback, 10017, "muted")
        message.sender = loginUser ?: ""
        synchronized(groups) { group.history += message }
        main.post { callback.onSuccess(message) }
    }

    /** The group's last [count] messages, oldest first. */
    fun getGroupMessages(groupId: String, count: Int, callback: TIMValueCallBack<MutableList<TIMMessage>>) {
        val group = synchronized(groups) { groups[groupId] } ?: return fail(callback, 10007, "not a member of $groupId")
        val list = synchronized(groups) { group.history.takeLast(count).toMutableList() }
        main.post { callback.onSuccess(list) }
    }

    fun getGroupInfo(groupIds: List<String>, callback: TIMValueCallBack<MutableList<TIMGroupDetailInfoResult>>) {
        val list = synchronized(groups) { groupIds.mapNotNull { groups[it] } }
            .map { TIMGroupDetailInfoResult(it.id, it.silenceAll) }.toMutableList()
        main.post { callback.onSuccess(list) }
    }

    fun getSelfInfo(groupId: String, callback: TIMValueCallBack<TIMGroupSelfInfo>) {
        val group = synchronized(groups) { groups[groupId] } ?: return fail(callback, 10007, "not a member of $groupId")
        main.post { callback.onSuccess(TIMGroupSelfInfo(group.muteSeconds)) }
    }

    private fun isJoined(group: Group) = synchronized(groups) { groups[group.id] === group }

    /** Asks the server for the group's new posts twice a second while [group] stays joined. */
    private fun pull(group: Group, user: String) = Thread {
        var after = 0L
        while (isJoined(group)) {
            try {
                val url = URL("${AppConfig.apiBaseUrl}/mobilelive/im/pull?groupId=${enc(group.id)}&user=${enc(user)}&after=$after")
                val conn = url.openConnection() as HttpURLConnection
                val body = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
                group.silenceAll = body.optBoolean("silenceAll")
                group.muteSeconds = body.optLong("muteSeconds")
                val posts = body.getJSONArray("posts")
                val messages = (0 until posts.length()).map { i ->
                    val post = posts.getJSONObject(i)
                    after = post.getLong("seq")
                    val data = post.getString("data").toByteArray()
                    TIMMessage().apply {
                        sender = "admin"
                        addElement(if (post.getString("kind") == "system") TIMGroupSystemElem(group.id, data) else TIMCustomElem(data))
                    }
                }
                if (messages.isNotEmpty() && isJoined(group)) {
                    synchronized(groups) { group.history += messages }
                    main.post { if (isJoined(group)) listeners.firstOrNull { it.onNewMessages(messages) } }
                }
            } catch (e: Exception) {
                // the server is away for now: ask again
            }
            Thread.sleep(500)
        }
    }.apply { isDaemon = true }.start()

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    private fun fail(callback: TIMCallBack, code: Int, desc: String) {
        main.post { callback.onError(code, desc) }
    }

    private fun <T> fail(callback: TIMValueCallBack<T>, code: Int, desc: String) {
        main.post { callback.onError(code, desc) }
    }

    companion object {
        private val instance = TIMManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
