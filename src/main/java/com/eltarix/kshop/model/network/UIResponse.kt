/*
 * UIResponse carries screen layout settings from a network call: top and side navigation entries,
 * link addresses, tooltips and colours, plus the result code and message that NetworkResponse
 * requires. In Data, arrays start empty and nested objects start as new instances, so a default
 * Data has no null containers, while most text fields stay null.
 */
package com.eltarix.kshop.model.network

class UIResponse(
    val data: Data,
    override val resultCode: String, override val resultMessage: String
) :
    NetworkResponse {
    class Data {
        /**
         * Starts as an empty array, so loops over gnb need no null check.
         */
        val gnb = arrayOf<GNB>()
        val lnb = LNB()
        val url = Url()
        var alphagiUrl: String? = null //알파지media url
        /**
         * Declared nullable and var, so it can be set to null despite its empty default.
         */
        var tooltip: Array<String?>? = arrayOfNulls<String>(0) //툴팁
        var color = Color()//헤더,gnb,아이콘마다 색

        /**
         * As a data class, GNB compares by value; the other nested classes compare by identity.
         */
        data class GNB(
            val imgUrl: String?,
            val linkUrl: String?,
            val text: String?,
            val textColor: String?,
            val isNew: String?,
            val ctgrCdId: String?,
            val gnbFlagPhrsVal: String?
        )

        /**
         * Only colorStatusIcon has a non-null default, "DARK"; the other colours stay null unless
         * given.
         */
        class Color( var colorHeaderBack: String? = null, //헤더 배경색
                var colorGnbBack: String? = null, //gnb 배경색
                var colorStatusIcon: String? = "DARK", //상태창 아이콘색
                var colorIcon: String? = null, //아이콘 색
                var colorAccent: String? = null, //강조색
                var colorText: String? = null) //글자색

        class Url {
            val myPage: String? = null
            val favoriteProduct: String? = null
            val entrStore: String? = null
            val delivery: String? = null
            val recentViewedProduct: String? = null
            // cart is the only non-null Url field; it defaults to an empty string.
            val cart: String =""
            val coupone: String? = null
            val savePoint: String? = null
            val search: String? = null
            val searchResult: String? = null
            // kcpResult is the only var in Url, so it can change after construction.
            var kcpResult: String? = null
            val join: String? = null
            val kplayy: String? = null
            val ml: String? = null
        }

        class LNB {
            val category = arrayOf<Category>()
            val banner = Banner()
            val loginUrl: String? = null
            val joinUrl: String? = null


            class Category {
                val imgUrl: String? = null
                val linkUrl: String? = null
                val text: String? = null
                val textColor: String? = null


            }

            class Banner {
                val imgUrl: String? = null
                val linkUrl: String? = null
            }
        }

    }
}
