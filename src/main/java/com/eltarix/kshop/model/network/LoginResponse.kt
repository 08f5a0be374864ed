/*
 * Login result: the shared code and message plus a status string.
 */
package com.eltarix.kshop.model.network

class LoginResponse : NetworkResponse {
    override val resultCode: String = ""
    override val resultMessage: String = ""

    val status: String = ""
}
