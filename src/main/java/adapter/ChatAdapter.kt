/*
 * Keeps the chat newest first: addFirst inserts at index 0 and announces only that insert, while
 * clear empties the list and redraws everything. Binding reads the nickname and image only from
 * UserMessage. Any other BaseMessage shows its text with a blank nickname and no image.
 */
package adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eltarix.kshop.R
import com.eltarix.kshop.model.livemobile.message.BaseMessage
import com.eltarix.kshop.model.livemobile.message.UserMessage
import extensions.load

/** The live chat's lines, newest first: a viewer's nickname with text or an emoticon, or a notice. */
class ChatAdapter(private val activity: Activity) : RecyclerView.Adapter<ChatAdapter.ChatViewHolder>() {
    private val messages = ArrayList<BaseMessage>()

    fun addFirst(message: BaseMessage) {
        // Index 0 is the top position, so a new line appears above the older ones and they move
        // down by one.
        messages.add(0, message)
        notifyItemInserted(0)
    }

    fun clear() {
        messages.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ChatViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_chat, parent, false))

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val message = messages[position]
        val user = message as? UserMessage
        // Set to an empty string rather than skipped, so a recycled row does not keep the previous
        // viewer's nickname.
        holder.nick.text = user?.nickName ?: ""
        holder.message.text = message.message
        // Visibility is set on every bind because holders are reused. The image loads only when
        // there is one, and a row without an image just hides it.
        holder.image.visibility = if (user?.image.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!user?.image.isNullOrEmpty()) holder.image.load(user?.image)
    }

    class ChatViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nick: TextView = view.findViewById(R.id.tv_chat_nick)
        val message: TextView = view.findViewById(R.id.tv_chat_message)
        val image: ImageView = view.findViewById(R.id.iv_chat_image)
    }
}
