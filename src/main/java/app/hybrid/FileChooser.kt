/*
 * Turns a WebView file-chooser request into a system chooser that offers gallery image picking
 * and, when enabled, camera capture, then hands the chosen Uri to the page's callback. launch
 * stores the callback after answering any earlier one with null, prepares a camera output file
 * exposed as a FileProvider content URI, and starts the chooser through pickerLauncher. The picker
 * result handler delivers the returned data URI, or pendingUri when none came back, and then
 * clears the callback. The permission result handler relaunches the chooser, with the camera
 * option only when every requested permission was granted. Both launchers are registered in init,
 * and registerForActivityResult requires this to happen before the activity is started.
 */
package app.hybrid

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.os.SystemClock
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.content.FileProvider
import base.AppContext
import com.eltarix.kshop.R
import java.io.File

// Launches the system file/image chooser (gallery + camera) and forwards the result back to the WebView via the page's callback.
class FileChooser(private val activity: AppContext) {
    // Read by the permission callback; not assigned in this class.
    private lateinit var _valueCallback: ValueCallback<Array<Uri>>
    private lateinit var _fileChooserParams: WebChromeClient.FileChooserParams

    /**
     * Each result maps a requested permission to whether it was granted; any denial shows a notice
     * and relaunches the chooser without the camera option.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>>
    private val pickerLauncher: ActivityResultLauncher<Intent>
    internal var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var photoFile: File? = null  // File where the camera captures to
    private var pendingUri: Uri? = null  // Content URI derived from photoFile (shared via FileProvider)

    init {
        permissionLauncher = activity.registerForActivityResult(
            RequestMultiplePermissions()
        ) { result ->
            val deniedList = result.filter { !it.value }.map { it.key }
            if (deniedList.isNotEmpty()) {
                // Splits denied permissions by whether a rationale may still be shown.
                val deniedMap = deniedList.groupBy { permission ->
                    if (activity.shouldShowRequestPermissionRationale(permission)) "DENIED_ONCE"
                    else "DENIED_AGAIN"
                }
                deniedMap["DENIED_ONCE"]?.let {
                    showPermissionDeniedNotice(activity)
                    launch(_valueCallback, _fileChooserParams, false)
                }
                deniedMap["DENIED_AGAIN"]?.let {
                    showPermissionDeniedNotice(activity)
                    launch(_valueCallback, _fileChooserParams, false)
                }
            } else {
                // Every permission was granted, so the camera intent is offered alongside the
                // gallery.
                launch(_valueCallback, _fileChooserParams, true)
            }
        }
        pickerLauncher = activity.registerForActivityResult(
            StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A null callback means the request was already answered, so the result is
                // dropped.
                filePathCallback?.let { callback ->
                    val intent = result.data
                    // A camera app that writes to EXTRA_OUTPUT may return no data URI, so the URI
                    // prepared in launch is used instead.
                    val data =
                        if (intent != null && !intent.dataString.isNullOrEmpty()) intent.data
                        else pendingUri
                    callback.onReceiveValue(arrayOf(data!!))
                    // Clearing it stops a later launch from answering this already-completed
                    // callback a second time.
                    filePathCallback = null
                }
            } else {
                // WebView expects an answer even on cancel; null lets the page open the chooser
                // again later.
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
            }
        }
    }

    fun launch(
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams,
        isCaptureEnabled: Boolean
    ){
        this.filePathCallback?.onReceiveValue(null)  // Cancel any in-flight request before overwriting
        this.filePathCallback = filePathCallback

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // The photo file and its URI are only prepared when some app can handle the capture
        // intent.
        if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
            // The name is built from uptime in milliseconds, for example input_image_123456.jpg.
            photoFile =
                File(activity.filesDir, "input_image_" + SystemClock.uptimeMillis() + ".jpg")

            // The authority must match a declared FileProvider whose paths cover filesDir,
            // otherwise getUriForFile throws IllegalArgumentException.
            val uri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.fileprovider",
                photoFile!!
            )
            pendingUri = uri
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        }

        // An empty array leaves only the gallery pick targets in the chooser.
        val initialIntents: Array<Parcelable> =
            if (isCaptureEnabled) arrayOf(takePictureIntent) else emptyArray()

        val pickIntent = Intent(Intent.ACTION_PICK).apply {
            setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "vnd.android.cursor.dir/image"
            )
        }
        val chooserIntent = Intent.createChooser(
            pickIntent,
            activity.getString(R.string.cont_add)
        ).apply {
            // EXTRA_INITIAL_INTENTS lists the camera intent next to the targets found for
            // pickIntent.
            putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents)
        }
        pickerLauncher.launch(chooserIntent)
    }
}
