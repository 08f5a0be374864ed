/*
 * Receives JSON analytics payloads through a JavaScript interface and logs them through
 * ResultUtils.analytics(). GAHybrid parses the payload and sends each dimensionN key either to a
 * user property or to the event bundle. It hands the items array to putItemBundles and the
 * transaction object to putEventParams, which rename payload keys to names such as transaction_id
 * and item_id. After the loop it sets two fixed user properties, then picks the event name from
 * type, event_name and the transaction step before logging.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import android.webkit.JavascriptInterface
import analytics.ResultUtils
import com.eltarix.kshop.App
import logging.AppLogger
import org.json.JSONArray
import org.json.JSONObject

class AnalyticsBridge {
    companion object {
        @JvmStatic
        fun putEventParams(json: JSONObject, bundle: Bundle) {
            val keys = json.keys()
            while (keys.hasNext()) {
                when (val key = keys.next()) {
                    "id" -> {
                        bundle.putString("transaction_id", json.getString(key))
                    }
                    "revenue" -> {
                        bundle.putDouble("value", json.getDouble(key))
                    }
                    "currencyCode" -> {
                        bundle.putString("currency", json.getString(key))
                    }
                    "tax" -> {
                        bundle.putDouble(key, json.getDouble(key))
                    }
                    "shipping" -> {
                        bundle.putDouble(key, json.getDouble(key))
                    }
                    "metric1" -> {
                        bundle.putDouble(key, json.getDouble(key))
                    }
                    "step" -> {
                        bundle.putDouble(key, json.getDouble(key))
                    }
                    "option" -> {
                        bundle.putString("payment_type", json.getString(key))
                    }
                    else -> {
                        bundle.putString(key, json.getString(key))
                    }
                }
            }
        }

        @JvmStatic
        fun putItemBundles(items: JSONArray, itemArray: Array<Bundle?>) {
            for (i in 0 until items.length()) {
                itemArray[i] = Bundle()
                val item = items.getJSONObject(i)
                val keys = item.keys()
                while (keys.hasNext()) {
                    when (val key = keys.next()) {
                        "id" -> {
                            itemArray[i]!!.putString("item_id", item.getString(key))
                        }
                        "name" -> {
                            itemArray[i]!!.putString("item_name", item.getString(key))
                        }
                        "list" -> {
                            itemArray[i]!!.putString("item_list_name", item.getString(key))
                        }
                        "brand" -> {
                            itemArray[i]!!.putString("item_brand", item.getString(key))
                        }
                        "category" -> {
                            val itemCategory = item.getString(key)
                            // Each slash-separated level gets its own key: "Shoes/Men/Running"
                            // gives item_category Shoes, item_category2 Men and item_category3
                            // Running, with no cap on the depth.
                            val categories = itemCategory.split("/")
                            for ((j, category) in categories.withIndex()) {
                                itemArray[i]!!.putString(if (j == 0) "item_category" else "item_category${j + 1}", category)
                            }
                        }
                        "variant" -> {
                            itemArray[i]!!.putString("item_variant", item.getString(key))
                        }
                        "position" -> {
                            itemArray[i]!!.putLong("index", item.getLong(key))
                        }
                        "price" -> {
                            itemArray[i]!!.putDouble(key, item.getDouble(key))
                        }
                        "quantity" -> {
                            itemArray[i]!!.putLong(key, item.getLong(key))
                        }
                        "discount" -> {
                            itemArray[i]!!.putDouble(key, item.getDouble(key))
                        }
                        else -> {
                            itemArray[i]!!.putString(key, item.getString(key))
                        }
                    }
                }
            }
        }
    }

    @JavascriptInterface
    fun GAHybrid(JsonData: String) {
        try {
            val o = JSONObject(JsonData)
            val bundle = Bundle()
            var event = o.optString("event_name")
            val title = o.optString("title")
            var type: String? = o.optString("type")
            // A missing or empty type becomes null so that require throws
            // IllegalArgumentException, which the catch below swallows, so no event is logged.
            if (type!!.isEmpty()) type = null
            require(type != null) { "GA4_Error: type 값 확인 부탁드립니다." }
            val keys = o.keys()
            while (keys.hasNext()) {
                val key = keys.next().toString()
                if (key.startsWith("dimension")) {
                    // The suffix after the nine characters of "dimension" is parsed, so
                    // "dimension28" gives 28; a non-numeric suffix gives null and falls to the
                    // user-property branch.
                    val dimensionNum = key.substring(9).toIntOrNull()
                    if (dimensionNum == 2) {
                        // dimension2 carries the user id
                        ResultUtils.analytics().setUserId(o.getString(key))
                        // The user property keeps at most the first 36 characters of the value.
                        ResultUtils.analytics().setUserProperty(key, o.getString(key)?.let { it.take(36) })
                    } else if (dimensionNum in listOf(11, 15, 28, 29, 30, 31, 33, 46)) {
                        val value = o.getString(key)
                        bundle.putString(key, if (value.length > 100) value.chunked(100)[0] else value)
                    } else {
                        ResultUtils.analytics().setUserProperty(key, o.getString(key))
                    }
                }
                when (key) {
                    "category", "action", "label" -> {
                        val value = o.getString(key)
                        bundle.putString(key, if (value.length > 100) value.chunked(100)[0] else value)
                    }
                    "items" -> {
                        val items = o.getJSONArray("items")
                        val itemArray = arrayOfNulls<Bundle?>(items.length())
                        putItemBundles(items, itemArray)
                        bundle.putParcelableArray("items", itemArray)
                    }
                    "transaction" -> {
                        val transaction = o.getJSONObject("transaction")
                        putEventParams(transaction, bundle)
                        // optDouble returns NaN when step is missing or not numeric, leaving
                        // event_name in place; step 1 selects begin_checkout, step 2
                        // add_payment_info, and any other number keeps event_name. Since the name
                        // is used only after the loop, key order does not matter.
                        val steps = transaction.optDouble("step").toDouble()
                        if (!steps.isNaN()) {
                            if (steps == 1.0) {
                                event = "begin_checkout"
                            } else if (steps == 2.0) {
                                event = "add_payment_info"
                            }
                        }
                    }
                }
            }
            // These run after the loop, so they replace any dimension1 or dimension3 user property
            // set from the payload; dimension3 falls back to an empty string when the preference
            // is absent.
            ResultUtils.analytics().setUserProperty("dimension1", AnalyticsConfig.clientKey[0])
            ResultUtils.analytics().setUserProperty("dimension3", App.instance.getSharedPreferences("kshop",
                Context.MODE_PRIVATE).getString("pref_app_adid", "") ?: "")
            // Type P logs screen_view with title as screen_name and ignores event_name; with
            // items, the short names detail, click, add and remove are mapped and others pass
            // through; otherwise event_name is logged as given, which is an empty string when the
            // payload has none.
            if (type == "P") {
                bundle.putString("screen_name", title)
                ResultUtils.analytics().logEvent("screen_view", bundle)
            } else if (o.has("items")) {
                when (event) {
                    "detail" -> {
                        event = "view_item"
                    }
                    "click" -> {
                        event = "select_item"
                    }
                    "add" -> {
                        event = "add_to_cart"
                    }
                    "remove" -> {
                        event = "remove_from_cart"
                    }
                }
                ResultUtils.analytics().logEvent(event, bundle)
            } else {
                ResultUtils.analytics().logEvent(event, bundle)
            }
        } catch (e: Exception) {
            AppLogger.log(arrayOf<Any>())
            e.printStackTrace()
        }
    }
}
