/*
 * Open NetworkResponse whose Data carries from, orgUrl and url strings, all starting empty; it
 * overrides no toString.
 */
package com.eltarix.kshop.model.network

open class BridgeResponse : NetworkResponse {
    override var resultCode = ""
    override var resultMessage = ""

    var data: Data = Data()

    class Data {
        var from = ""
        var orgUrl = ""
        var url = ""
    }
}
