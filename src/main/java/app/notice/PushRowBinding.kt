package app.notice

/** The binding of a push row: its root, date, message, divider, bottom space and title. */
class PushRowBinding {
    @JvmField var root: Any? = null
    @JvmField var textDate: Any? = null
    @JvmField var textMessage: Any? = null
    @JvmField var divider: Any? = null
    @JvmField var emptySpace: Any? = null
    @JvmField var textTitle: Any? = null
}
