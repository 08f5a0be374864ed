/*
 * Model for the marketing popup response: the shared result code and message, plus a data block of
 * three strings and a list of MktPopup entries. Each class overrides toString, so logging a
 * response prints all nested fields.
 */
package com.eltarix.kshop.model.network

import java.util.Arrays

class MktPopupResponse : NetworkResponse {
    override var resultCode: String = ""
    override var resultMessage: String = ""

    var data: MktPopupData = MktPopupData()

    class MktPopupData {
        var appInfo: String = ""
        var splash: String = ""
        var alert: String = ""
        var popup: Array<MktPopup> = emptyArray()

        override fun toString(): String {
            // Arrays.toString prints each MktPopup through its own toString, where an array
            // printed directly shows only its type and hash.
            return "MktPopupData(appInfo='$appInfo', splash='$splash', alert='$alert', popup=${Arrays.toString(popup)})"
        }
    }

    class MktPopup {
        var type: String = ""
        var imgUrl: String = ""
        var btnLinkUrl: String = ""
        var popNotExpoDurDdCunt: String = ""

        override fun toString(): String {
            return "MktPopup(type='$type', imgUrl='$imgUrl', btnLinkUrl='$btnLinkUrl', popNotExpoDurDdCunt='$popNotExpoDurDdCunt')"
        }
    }

    override fun toString(): String {
        return "MktPopupResponse(resultCode='$resultCode', resultMessage='$resultMessage', data=$data)"
    }
}
