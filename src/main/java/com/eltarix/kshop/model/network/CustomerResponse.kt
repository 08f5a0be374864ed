/*
 * NetworkResponse whose Data holds counts and savedMoney as strings plus five nullable profile
 * fields. Every field starts as an empty string, and clear resets each field to an empty string
 * rather than to null.
 */
package com.eltarix.kshop.model.network

class CustomerResponse : NetworkResponse {
    override var resultCode = ""
    override var resultMessage = ""

    var data = Data()

    class Data {
        // Counts are stored as strings, so callers must parse them before doing arithmetic.
        var cartCount = ""
        var couponCount = ""
        var savedMoney = ""
        var wishCount = ""
        // These five fields may hold null, but both the defaults and clear set them to empty
        // strings.
        var ncknmNm:String? = ""
        var cstGdTpCd:String? = ""
        var gnrTpCd:String? = ""
        var agrde:String? = ""
        var encCstId:String? = ""

        fun clear() {
            cartCount = ""
            couponCount = ""
            savedMoney = ""
            wishCount = ""
            ncknmNm = ""
            cstGdTpCd = ""
            gnrTpCd = ""
            agrde = ""
            encCstId = ""
        }

        override fun toString(): String {
            return "Data(cartCount='$cartCount', couponCount='$couponCount', savedMoney='$savedMoney', wishCount='$wishCount', ncknmNm='$ncknmNm', cstGdTpCd='$cstGdTpCd', gnrTpCd='$gnrTpCd', agrde='$agrde', encCstId='$encCstId')"
        }


    }
}
