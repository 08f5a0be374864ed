/*
 * Sends analytics hits as form-encoded fields to a collect endpoint through RxJava, and supplies
 * the video type names used in those hits.
 */
package com.eltarix.kshop.core

import io.reactivex.Single
import java.util.HashMap
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DisplayServiceGa {
    enum class VideoType(val value: String) {
        OttVideo("OTT Video"),
        HtmlVideo("HTML Video"),
        MobileVideo("MOBILE Video"),
        HtmlVideoLive("HTML Video Live"),
        MobileLive("모바일라이브"),
        MobileVideoLive("LIVEK Live"),
        MobileVideoVod("LIVEK Vod");

        /**
         * Appends the detail in parentheses only when it is present. HtmlVideo with "Main" gives
         * "HTML Video(Main)", while null or empty gives "HTML Video".
         */
        fun getValue(detailTitle: String? = null):String{
            return value + if(detailTitle.isNullOrEmpty()) "" else "($detailTitle)"
        }
    }
    @FormUrlEncoded
    @POST("/collect")
    fun collect(@FieldMap params: HashMap<String, String>): Single<Response<Void>>
}
