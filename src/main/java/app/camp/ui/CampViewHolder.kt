/*
 * Holds the child views of one inflated campaign_view row. Each is resolved by id once in the
 * constructor, so CampAdapter's binds and the click callbacks reuse them.
 */
package app.camp.ui

import A1.j0_2
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.eltarix.kshop.R

class CampViewHolder(itemView: View) : j0_2(itemView) {
    val containerLayout: ConstraintLayout = itemView.findViewById(R.id.container_layout)
    val contentLayout: ConstraintLayout = itemView.findViewById(R.id.content_layout)
    val titleText: TextView = itemView.findViewById(R.id.title_text)
    val iconImage: ImageView = itemView.findViewById(R.id.icon_image)
    val subtitleText: TextView = itemView.findViewById(R.id.subtitle_text)
    val iconCard: CardView = itemView.findViewById(R.id.icon_card)
    val bannerImage: ImageView = itemView.findViewById(R.id.banner_image)
    val priceText: TextView = itemView.findViewById(R.id.price_text)
    /**
     * Its click listener is replaced over time by CampClickListener, CampLoadCallback and
     * onCampSelected.
     */
    val actionButton: TextView = itemView.findViewById(R.id.action_button)
    val badgeCard: CardView = itemView.findViewById(R.id.badge_card)
    /**
     * Made non-clickable by onCampSelected and CampLoadCallback; binds clear its background but
     * not that flag.
     */
    val overlayLayout: RelativeLayout = itemView.findViewById(R.id.overlay_layout)
    val badgeIcon: ImageView = itemView.findViewById(R.id.badge_icon)
    /**
     * Its width is set by GlobalLayoutTask kind 0 after layout.
     */
    val mainCard: CardView = itemView.findViewById(R.id.main_card)
    val ctaText: TextView = itemView.findViewById(R.id.cta_text)
}
