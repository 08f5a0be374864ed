package model

/** One reward of the reward history. */
class RewardItem {
    var campId = -1
    var name = ""
    var price = 0.0
    var mark = ""
    var date = ""
    var bm = -1
}
