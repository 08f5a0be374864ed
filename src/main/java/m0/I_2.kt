package m0

/** A library listener told about a target and an id (CampaignStateCallback.invoke). */
interface I_2 {
    fun b(target: y_2, id: Int)
    fun c(id: Int)
}
