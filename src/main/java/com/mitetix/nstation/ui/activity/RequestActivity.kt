/*
 * Runs a customer inquiry form. On creation it fetches the campaign list and the consent text from
 * the server. The user then picks a category, picks a campaign when that category needs one, and
 * may attach up to five screenshots before the form is checked and posted. Choices are stored both
 * in fields and in on-screen TextViews. Submission reads the TextViews back and looks their text
 * up in requestTypeCodes and campaigns, so the labels shown must stay identical to those map keys.
 * Picked images are copied into the app's files directory, and the paths of those copies are
 * collected for the upload request.
 */
package com.mitetix.nstation.ui.activity

import common.ApiPaths
import common.Logger
import app.api.AdRequest
import model.CampaignItem
import dialog.ChoiceDialog
import com.eltarix.kshop.R
import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.mitetix.nstation.network.ResponseCallback
import java.io.File
import java.util.regex.Pattern
import org.json.JSONObject

class RequestActivity : AppCompatActivity() {

    /**
     * Shared with every AdRequest built here, which is constructed from these preferences.
     */
    private lateinit var prefs: SharedPreferences
    private lateinit var requestTypeText: TextView
    private lateinit var adSelectLayout: LinearLayout
    private lateinit var adSelectText: TextView
    private lateinit var nameInput: EditText
    private lateinit var phoneInput: EditText
    private lateinit var emailInput: EditText
    private lateinit var inquiryInput: EditText
    private lateinit var orderNumberInput: EditText

    /**
     * Label of the chosen category, null until the first pick; passing null to indexOf yields -1,
     * so the dialog opens with nothing checked.
     */
    private var requestType: String? = null
    /**
     * Label of the chosen campaign, used the same way to preselect an item in the campaign dialog.
     */
    private var adSelect: String? = null
    /**
     * Created anew for each submission and dismissed in that request's callback.
     */
    private var progressDialog: Dialog? = null

    // 문의 유형 코드값
    private val requestTypeCodes = hashMapOf<String, String>()
    // 참여 캠페인 값
    private val campaigns = mutableMapOf<String, CampaignItem>()

    /**
     * Paths of the copies in filesDir, in attachment order; the whole list is sent as
     * uploadfiles[].
     */
    private val screenshotPaths = arrayListOf<String>()

    private val maxImageCount = 5
    /**
     * 1048576 bytes is 1024 × 1024, so the limit is 1 MiB per copied image.
     */
    private val maxImageSize = 1048576

    /**
     * With several images selected the picker returns them in clipData; with a single image,
     * clipData is null and the one uri is in data.
     */
    private val imagePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val count: Int
                val clipData = result.data!!.clipData

                count = if (clipData != null) clipData.itemCount
                else 1

                val container = findViewById<LinearLayout>(R.id.ll_screenshot)

                // The whole batch is refused before anything is copied: with 3 attached and 3
                // picked, 6 > 5, so none of them is added.
                if (screenshotPaths.size + count > maxImageCount) {
                    Toast.makeText(this, R.string.ns_max_image_5, Toast.LENGTH_LONG).show()
                    return@registerForActivityResult
                }

                for (i in 0 until count) {
                    var uri: Uri

                    if (clipData == null) {
                        uri = result.data!!.data!!
                    } else {
                        val item: ClipData.Item = clipData.getItemAt(i)
                        uri = item.uri
                    }

                    // The DATA column is read only to get a file name for the local copy; the
                    // bytes come from the uri.
                    val cursor: Cursor = contentResolver.query(uri, null, null, null, null)!!
                    val path = try {
                        cursor.moveToNext()

                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // The finally block still closes the cursor when this continue skips the
                        // image.
                        continue
                    } finally {
                        cursor.close()
                    }

                    lateinit var file: File

                    try {
                        // The leading slash is kept, so "/storage/x/img.jpg" gives "/img.jpg",
                        // which resolves inside filesDir. A path with no slash makes substring(-1)
                        // throw, and that image is skipped. Two picks with the same file name map
                        // to the same copy.
                        val fileName = path.substring(path.lastIndexOf("/"))

                        file = File(applicationContext.filesDir, fileName)

                        val instream = contentResolver.openInputStream(uri)

                        // Copies the image in 1024-byte chunks until read reports no more bytes.
                        instream?.use { input ->
                            file.outputStream().use { output ->
                                val buffer = ByteArray(1024) // buffer size
                                while (true) {
                                    val byteCount = input.read(buffer)
                                    if (byteCount <= 0) break
                                    output.write(buffer, 0, byteCount)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        continue
                    }

                    val filePath = file.path
                    // The size is checked on the finished copy; an oversized copy stays in
                    // filesDir but is never listed or shown.
                    val fileSize = File(filePath).length()
                    if (fileSize > maxImageSize) {
                        Toast.makeText(this, R.string.ns_max_image_size_1mb, Toast.LENGTH_LONG).show()
                        continue
                    }

                    // Each accepted image gets its own row, and its delete button captures that
                    // row and path, so it removes exactly this entry.
                    val view = View.inflate(this, R.layout.item_screenshot, null) as ConstraintLayout

                    container.addView(view)

                    screenshotPaths.add(filePath)

                    val image: ImageView = view.findViewById(R.id.iv_screenshot)

                    // The preview loads from the original uri, not from the copy.
                    Glide.with(this).load(uri).into(image)

                    view.findViewById<ImageView>(R.id.iv_screenshot_delete).setOnClickListener {
                        container.removeView(view)
                        screenshotPaths.remove(filePath)
                    }
                }
            }
        }

    /**
     * The content view must be set before any findViewById call. The preferences are read first
     * because isSystemDialog is captured by the dialog click handlers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefs = getSharedPreferences("NStationSDK", Context.MODE_PRIVATE)

        // Read once per screen; it chooses between AlertDialog and ChoiceDialog for both pickers.
        val isSystemDialog = prefs.getBoolean("PREFER_SYSTEM_DIALOG", false)

        setContentView(R.layout.activity_quest)

        // Keys are the localized labels shown to the user, and values are the codes sent as
        // cstype. A HashMap does not keep insertion order, so the dialog order can differ from
        // this order.
        requestTypeCodes.put(getString(R.string.ns_request_type_participate), "join")
        requestTypeCodes.put(getString(R.string.ns_request_type_savings), "reward")
        requestTypeCodes.put(getString(R.string.ns_request_type_service_obstacle), "error")
        requestTypeCodes.put(getString(R.string.ns_request_type_etc), "etc")

        findViewById<View>(R.id.iv_back).setOnClickListener { onCloseClicked(it) }
        findViewById<TextView>(R.id.tv_ns_title).text = getString(R.string.ns_use_request)

        // Campaign selection stays hidden until the savings category is chosen.
        adSelectLayout = findViewById(R.id.ll_ad_select)
        adSelectLayout.apply {
            visibility = View.GONE
        }

        requestTypeText = findViewById(R.id.tv_request_type)
        findViewById<LinearLayout>(R.id.ll_request_type).setOnClickListener { onRequestTypeClicked(isSystemDialog, it) }

        nameInput = findViewById(R.id.et_name)
        phoneInput = findViewById(R.id.et_phone_number)
        emailInput = findViewById(R.id.et_email)
        inquiryInput = findViewById(R.id.et_input_inquiry)
        orderNumberInput = findViewById(R.id.et_order_number_account)

        adSelectText = findViewById(R.id.tv_ad_select)
        adSelectLayout.setOnClickListener { onAdSelectClicked(isSystemDialog, it) }

        findViewById<ImageView>(R.id.iv_attach).setOnClickListener { onAttachClicked(it) }

        val checkbox = findViewById<CheckBox>(R.id.cb_agree)
        val cancelText = findViewById<TextView>(R.id.tv_negative)
        val submitText = findViewById<TextView>(R.id.tv_positive)

        checkbox.setOnCheckedChangeListener { _, isChecked -> onAgreeChecked(submitText, isChecked) }
        cancelText.setOnClickListener { onBackClicked(it) }
        submitText.setOnClickListener { onSubmitClicked(it) }

        // Both requests run asynchronously. If the campaign list has not arrived yet, opening the
        // campaign picker only shows the no-campaign toast.
        requestCampList()
        requestAgreeContents()
    }

    private fun onCloseClicked(v: View) {
        finish()
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    /**
     * This only blocks a picker launch when the limit is already reached; the result handler
     * checks the combined count again.
     */
    private fun onAttachClicked(v: View) {
        if (screenshotPaths.size >= maxImageCount) {
            Toast.makeText(this, R.string.ns_max_image_5, Toast.LENGTH_LONG).show()
            return
        }
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        // Asks the picker for JPEG and PNG only, where the picker honours EXTRA_MIME_TYPES.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))
        imagePickerLauncher.launch(intent)
    }

    private fun onAgreeChecked(submitText: TextView, isChecked: Boolean) {
        submitText.isEnabled = isChecked
    }

    /**
     * Fetches the consent text as HTML and renders it under the checkbox. A failed request or bad
     * JSON is only logged, and the view keeps its existing text.
     */
    private fun requestAgreeContents() {

        val requestBuilder = AdRequest(prefs)

        requestBuilder.apply {
            requestUrl = hostUrl + ApiPaths.PATH_AGREE_CONTENTS
            requestMethod = "GET"

            params["userid"] = userId
            params["mkey"] = mediaKey
            params["mckey"] = mediaCampaignKey

            callback = ResponseCallback { isSuccess, obj ->

                if (!isSuccess) {
                    Logger.e("RequestActivity: getAgreeContents error")
                    return@ResponseCallback
                }

                try {
                    Logger.d("RequestActivity: obj length:" + obj.toString().length)
                    val json = JSONObject(obj.toString())
                    // A missing key gives an empty string, which renders as empty text.
                    val contents = json.optString("cs_agree_contents")

                    findViewById<TextView>(R.id.tv_agree_contents).apply {
                        text = HtmlCompat.fromHtml(contents, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.send()
    }

    /**
     * Fills campaigns keyed by the name with its HTML stripped, which is the same text the picker
     * shows and that submitInquiry looks up later. A later entry with the same name replaces the
     * earlier one, and a missing id becomes -1.
     */
    private fun requestCampList() {

        val requestBuilder = AdRequest(prefs)

        requestBuilder.apply {
            requestUrl = hostUrl + ApiPaths.PATH_CAMPAIGN_LIST
            requestMethod = "GET"

            callback = ResponseCallback { isSuccess, obj ->
                if (!isSuccess) {
                    Logger.e("RequestActivity: getCampList error")
                    return@ResponseCallback
                }

                try {
                    Logger.d("RequestActivity: obj length:" + obj.toString().length)
                    val json = JSONObject(obj.toString())
                    val array = json.optJSONArray("camp")

                    if (array != null && array.length() > 0) {
                        val length = array.length()

                        for (i in 0 until length) {
                            val o = array.getJSONObject(i)
                            val item = CampaignItem(o.optInt("campid", -1), o.optInt("joinmckey", -1))
                            val key = HtmlCompat.fromHtml(o.optString("name", ""), HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                            campaigns[key] = item
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // mckey is sent only when PREFER_MCKEY_CAROUSEL is absent or negative.
            val prefMcKey: Int = prefs.getInt("PREFER_MCKEY_CAROUSEL", -1)

            params["userid"] = userId
            params["mkey"] = mediaKey
            if (prefMcKey < 0) {
                params["mckey"] = mediaCampaignKey
            }
        }.send()
    }

    /**
     * Both dialog styles receive the current label so the existing choice appears selected.
     */
    private fun onRequestTypeClicked(isSystem: Boolean, v: View) {
        val list = requestTypeCodes.keys.toTypedArray()

        if (isSystem) {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.ns_request_type_select))
                .setSingleChoiceItems(
                    list, list.indexOf(requestType)
                ) { dialog, select -> onRequestTypeSelected(list, dialog, select) }
                .show()
        } else {
            ChoiceDialog(
                this,
                getString(R.string.ns_request_type_select),
                list,
                requestType,
                ::onRequestTypeChosen
            ).show()
        }
    }

    private fun onRequestTypeSelected(list: Array<String>, dialog: DialogInterface, select: Int) {
        setRequestType(list[select])
        dialog.dismiss()
    }

    private fun onRequestTypeChosen(select: String) {
        setRequestType(select)
    }

    /**
     * Each category change puts the campaign label back to its placeholder. When the savings
     * category is chosen, validation then requires a fresh campaign pick. For any other category
     * the campaign row is hidden and not required.
     */
    private fun setRequestType(type: String) {
        requestType = type
        requestTypeText.text = requestType
        adSelectText.text = getString(R.string.ns_ad_select)
        adSelectLayout.visibility = if (type == getString(R.string.ns_request_type_savings)) View.VISIBLE else View.GONE
    }

    private fun onAdSelectClicked(isSystem: Boolean, v: View) {

        // An empty map means the list request failed, returned no campaigns, or has not finished
        // yet.
        if (campaigns.size < 1) {
            Toast.makeText(this, R.string.ns_not_campaign, Toast.LENGTH_LONG).show()
            return
        }

        val list = campaigns.keys.toTypedArray()

        if (isSystem) {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.ns_participation_campaign))
                .setSingleChoiceItems(
                    list, list.indexOf(adSelect),
                ) { dialog, select -> onAdSelected(list, dialog, select) }
                .show()
        } else {
            ChoiceDialog(
                this,
                getString(R.string.ns_participation_campaign),
                campaigns.keys.toTypedArray(),
                adSelect,
                ::showAdSelect
            ).show()
        }
    }

    /**
     * The system dialog reports an index into the same array it was built from, so list[select]
     * gives the chosen label.
     */
    private fun onAdSelected(list: Array<String>, dialog: DialogInterface, select: Int) {
        adSelect = list[select]
        adSelectText.text = adSelect
        dialog.dismiss()
    }

    private fun showAdSelect(select: String) {
        adSelect = select
        adSelectText.text = adSelect
    }

    /**
     * Checks run in this order: empty fields, then the phone format, then the email format. Only
     * the first failure is reported. The category counts as unchosen while its label still equals
     * ns_request_type_select.
     */
    private fun onSubmitClicked(v: View) {
        if (nameInput.text.toString().isEmpty()
            || phoneInput.text.toString().isEmpty()
            || emailInput.text.toString().isEmpty()
            || inquiryInput.text.toString().isEmpty()
            || (requestTypeText.text == getString(R.string.ns_request_type_select))
            || (adSelectLayout.visibility == View.VISIBLE && adSelectText.text == getString(R.string.ns_ad_select))
        ) {
            Toast.makeText(this, R.string.ns_enter_all, Toast.LENGTH_LONG).show()
            return
        }

        val phone = phoneInput.text.toString()

        // Accepts digits only: "01", then 0, 1 or 6–9, then 3 or 4 digits, then 4 digits.
        // "01012345678" (11 digits) passes, while "010-1234-5678" fails because of the hyphens.
        if (!Pattern.matches("^01(?:0|1|[6-9])(?:\\d{3}|\\d{4})\\d{4}\$", phone)) {
            Toast.makeText(this, R.string.ns_not_phone_form, Toast.LENGTH_SHORT).show()
            return
        }

        // Trims spaces and control characters, whose codes are at or below ' ', from both ends.
        val email = emailInput.text.toString().trim { it <= ' ' }

        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, R.string.ns_not_email_form, Toast.LENGTH_SHORT).show()
            return
        }

        submitInquiry()
    }

    /**
     * Shows a transparent spinner that outside taps do not dismiss. Cancelling it, for example
     * with back, closes the whole screen.
     */
    private fun submitInquiry() {
        progressDialog = Dialog(this)
        progressDialog!!.apply {
            window!!.setBackgroundDrawable(ColorDrawable(0))
            setContentView(ProgressBar(this@RequestActivity))
            setCanceledOnTouchOutside(false)
            setOnCancelListener {
                finish()
            }
            show()
        }

        // Lookups use the displayed labels. A campaign label that matches no key, such as the
        // placeholder when no campaign applies, sends 0 for both campid and joinmckey.
        val cType = requestTypeCodes[requestTypeText.text.toString()]
        val campaignItem = campaigns[adSelectText.text.toString()]
        val campId = campaignItem?.campaignId ?: 0
        val joinMcKey = campaignItem?.joinMcKey ?: 0

        val requestBuilder = AdRequest(prefs)

        val name = nameInput.text.toString()
        val email = emailInput.text.toString()
        val tel = phoneInput.text.toString()
        val content = inquiryInput.text.toString()
        val joinInfo = orderNumberInput.text.toString()

        requestBuilder.apply {
            requestUrl = hostUrl + "/cs"
            requestMethod = "POST"
            // The spinner is dismissed first in either outcome. On failure only a timeout message
            // gets a toast, and the form stays open so the user can retry.
            callback = ResponseCallback { isSuccess, obj ->
                progressDialog!!.dismiss()

                if (!isSuccess) {
                    Logger.e("RequestActivity: getCS error")

                    if (obj.toString().contains("Timeout")) {
                        Toast.makeText(this@RequestActivity, R.string.ns_work_time_exceeded, Toast.LENGTH_LONG).show()
                    }

                    return@ResponseCallback
                }

                try {
                    Logger.d("RequestActivity: obj length:" + obj.toString().length)

                    // The confirmation dialog cannot be cancelled, so the screen closes only
                    // through its button.
                    AlertDialog.Builder(this@RequestActivity)
                        .setTitle(R.string.ns_notice)
                        .setMessage(R.string.ns_inquiry_done)
                        .setPositiveButton(R.string.ns_confirm) { d, _ ->
                            finish()
                        }
                        .setCancelable(false)
                        .show()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            params["mkey"] = mediaKey
            params["mckey"] = mediaCampaignKey
            params["userid"] = userId
            params["email"] = email.trim { it <= ' ' }
            params["tel"] = tel
            params["cstype"] = cType
            params["campid"] = campId
            params["joinmckey"] = joinMcKey
            params["name"] = name
            params["content"] = content
            // joininfo is sent only when the order number field is filled.
            if (joinInfo.isNotEmpty()) {
                params["joininfo"] = joinInfo
            }
            // Only the paths of the local copies are placed in the parameters; AdRequest decides
            // how they are sent.
            params["uploadfiles[]"] = screenshotPaths
        }.send()
    }
}
