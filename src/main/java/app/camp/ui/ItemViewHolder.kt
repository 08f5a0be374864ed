/*
 * Caches the views of one campaign row, each found once by id in the constructor;
 * ProductListAdapter builds this holder for both list_item and list_item_house, so every id looked
 * up here is expected in both layouts.
 */
package app.camp.ui

import A1.j0_2

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.eltarix.kshop.R

class ItemViewHolder(itemView: View) : j0_2(itemView) {
        val cardItem: CardView = itemView.findViewById(R.id.layout_card_item)
        val itemImage: ImageView = itemView.findViewById(R.id.item_img)
        val backgroundImage: ImageView = itemView.findViewById(R.id.background)
        val titleText: TextView = itemView.findViewById(R.id.item_title)
        val descText: TextView = itemView.findViewById(R.id.item_desc)
        val actionText: TextView = itemView.findViewById(R.id.item_action)
        val anotherAppIconCard: CardView = itemView.findViewById(R.id.cv_another_app_icon)
        val anotherAppIcon: ImageView = itemView.findViewById(R.id.another_app_icon)
        val snsMoneyText: TextView = itemView.findViewById(R.id.subscribe_snd_money)
    }
