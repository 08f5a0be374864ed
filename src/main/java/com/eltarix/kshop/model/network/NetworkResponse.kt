/*
 * Contract all responses here implement: read-only result code and message.
 */
package com.eltarix.kshop.model.network

interface NetworkResponse {

    val resultCode: String

    val resultMessage: String
}
