package Q

/** A one-argument callback of a library; CampaignStateCallback answers it. */
interface o_2 {
    fun invoke(obj: Any?)
}
