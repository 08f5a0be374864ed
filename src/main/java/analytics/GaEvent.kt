/*
 * The category, label and screen values for GA events. The value strings, not the constant names,
 * are what gets sent, so changing a value changes the reported data.
 */
package analytics

object GaEvent {
    class GaEventParams(val category: GaCategory, val label: GaEventLabel)
}

enum class GaCategory(val value: String) {
    PUSH_NOTIFICATION("push_notification"),
    MAIN_NORMAL_POPUP("main_normal_popup"),
    MAIN_EMPLOYEE_POPUP("main_employee_popup"),
    NSTATION("nstation"),
    BROADCASTING_VIDEO("broadcasting_video"),
}

enum class GaEventLabel(val value: String) {
    OFF("off"),
    SHOW("show"),
    CLICK("click"),
    POPUP_CLOSE("popup_close"),
    POPUP_CANCEL("popup_cancel"),
    STOP_WATCHING("stop_watching"),
    START("start"),
    END("end"),
}

enum class GaScreen(val value: String) {
    MOBILE_LIVE("mobile_live"),
}
