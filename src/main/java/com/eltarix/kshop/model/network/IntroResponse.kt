/*
 * Mutable model classes for the intro payload: the shared result code and message, plus a Data
 * block holding app version info, several popup lists, splash images, an alert, a close popup and
 * logo URLs. Most fields start as empty strings, empty arrays or new empty objects, so reading a
 * field that was never assigned gives an empty value.
 */
package com.eltarix.kshop.model.network

class IntroResponse : NetworkResponse {

    override var resultCode: String = ""
    override var resultMessage: String = ""

    var data: Data = Data()

    class Data {

        // This field, alert, pushPopup, aosClosePopup and logo are typed nullable even though they
        // start non-null, so every read still needs a null check.
        var appInfo: AppInfo? = AppInfo()

        var displayPopup: DisplayPopup = DisplayPopup()

        var popup: Array<Popup> = emptyArray()

        var emPopup: Array<Popup> = emptyArray()

        var emYn: String = ""

        var customPopup: CustomPopup = CustomPopup()

        var splash: Array<Splash> = emptyArray()

        var alert: Alert? = Alert()

        var pushPopup: Array<PushPopup>? = emptyArray()

        var aosClosePopup: AosClosePopup? = AosClosePopup()

        var logo: Logo? = Logo()

        // Unlike the other nested types, it has no defaults, so all five values must be passed to
        // build one, and equality and copy use exactly these values.
        data class PushPopup(
            val imgUrl: String?,
            val linkUrl: String?,
            val popNotExpoDurDdCunt: String?,
            val type: String?,
            val btnLinkUrl: String?
        )

        class AosClosePopup {
            var imgUrl: String = ""
            var linkUrl: String = ""
            var btnLinkUrl: String = ""
        }

        class Logo {

            /**
             * These are val and start as null, so Kotlin code cannot assign them after
             * construction.
             */
            val ios1xImgUrl: String? = null
            val ios2xImgUrl: String? = null
            val ios3xImgUrl: String? = null
            val aosImgUrl: String? = null
        }


        class AppInfo {
            var appVersion: String = ""
            var downloadUrl: String = ""
        }

        class DisplayPopup {
            var refresh: Boolean = false
            var arrayData: Array<Array<Popup>> = emptyArray()
            var arrayType: Array<String> = emptyArray()
        }

        class Popup {
            var imgUrl: String = ""
            var linkUrl: String = ""
            var popNotExpoDurDdCunt: String = ""
            var rollingTime: String = ""

            var order: String = ""

            override fun toString(): String {
                return "Popup(imgUrl='$imgUrl', linkUrl='$linkUrl', popNotExpoDurDdCunt='$popNotExpoDurDdCunt', rollingTime='$rollingTime', order='$order'"
            }
        }

        class CustomPopup {
            var type: String = ""
            var imgUrl: String = ""
            var btnLinkUrl: String = ""
            var popNotExpoDurDdCunt: String = ""
        }

        class Splash {
            var imgUrl: String = ""
        }

        class Alert {
            var type: String? = ""
            var title: String = ""
            var message: String = ""
            var linkUrl: String = ""
            /**
             * Unlike every other string in these models, it defaults to "1" instead of an empty
             * string.
             */
            var popExpoTms: String = "1"
            var aosImgUrl: String = ""
        }
    }

}
