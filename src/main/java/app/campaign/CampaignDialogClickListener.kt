/*
 * Confirming the dialog hands the stored campaign to presenter.joinCampaign, whatever button index
 * arrives.
 */
package app.campaign

import android.content.DialogInterface
import app.ad.AdCampaign

class CampaignDialogClickListener(
    val presenter: CampaignPresenter, val campaign: AdCampaign
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        presenter.joinCampaign(campaign)
    }
}
