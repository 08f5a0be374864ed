/*
 * Bridges WebView chrome events to a host `Action` and an optional `Activity`. Fullscreen video
 * and poster requests go to the host. JavaScript alert and confirm become native dialogs through
 * `DialogUtils`, but only when an activity exists. File-chooser requests check storage and then
 * camera permission through `PermissionHelper`, build a chooser `Intent` and pass it with the
 * page's callback to `Action.onImageSelector`, which must deliver the result. The three callback
 * and Uri fields hold the latest request only, and each new request overwrites them.
 */
package com.eltarix.kshop.ui.component.webview

import logging.Logger
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.FileProvider
import com.eltarix.kshop.core.PermissionHelper
import com.eltarix.kshop.model.AlertAction
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import extensions.DialogUtils
import java.io.File

/**
 * 설명 : 웹뷰 크롬 클라이언트입니다. (파일 업로드 및 자바스크립트 알람, 파일 선택 등에 사용) 필요에따라 추가로 사용해야 합니다.
 */
open class BaseWebChormeClient(private val action: Action, private val activity: Activity?) : WebChromeClient() {

    /**
     * Single-Uri callback from the `openFileChooser` path. It is stored only when camera
     * permission is granted, and is passed on with version code 1.
     */
    private var fileCallback: ValueCallback<Uri>? = null
    /**
     * Array callback from `onShowFileChooser`. Every request replaces it, whether storage is
     * granted or denied, and it goes to either `onImageSelector` or `onStoragePermissionDenied`.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Content Uri of the file the camera intent writes to. It is set on each storage-granted
     * request so the host can read the captured photo.
     */
    private var cameraImageUri : Uri? = null

    /**
     * Host contract for this client. `onImageSelector` gets a version code, 1 for the single-Uri
     * path or 2 for the array path, with the unused callback passed as null.
     */
    interface Action {
        fun onShowCustomView(view: View, callback: CustomViewCallback)
        fun onShowCustomView(
            view: View,
            requestedOrientation: Int,
            callback: CustomViewCallback
        )
        fun onHideCustomView()
        fun getDefaultVideoPoster(): Bitmap?
        fun onImageSelector(
            chooserIntent: Intent,
            versionCode: Int,
            callbackNormal: ValueCallback<Uri>?,
            callbackLollipop: ValueCallback<Array<Uri>>?,
            imageURI : Uri?
        )
        /**
         * Called when storage is denied. This class does not answer the page callback itself, so
         * the host must.
         */
        fun onStoragePermissionDenied(
            callbackLollipop: ValueCallback<Array<Uri>>?
        )
    }

    override fun getDefaultVideoPoster(): Bitmap? {
        // The host's poster is used only when the WebView default is null.
        val bitMap = super.getDefaultVideoPoster()
        return bitMap ?: action.getDefaultVideoPoster()
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Logger.d("BaseWebChromeClient onConsoleMessage => \n ${consoleMessage.message()}")
        // Returning true marks the console message as handled after it is logged.
        return true
    }


    override fun onHideCustomView() {
        action.onHideCustomView()
    }

    /**
     * 자바스크립트 경고창을 출력합니다.
     * @param view 웹뷰
     * @param url 현재 URL
     * @param message 경고창 메시지
     * @param result 결과값
     */
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        activity?.let {
            // The WebView result is confirmed only when the dialog reports `SecondAlertAction`.
            DialogUtils.showNoticeAlert(it, message, "확인") {
                if (it is AlertAction.SecondAlertAction) {
                    result.confirm()
                }
            }
        }

        // True means a dialog was shown and the page waits for the result. With no activity, false
        // leaves the alert to the WebView's default handling.
        return activity != null
    }

    /**
     * 자바스크립트 확인창을 출력합니다.
     * @param view 웹뷰
     * @param url 현재 URL
     * @param message 확인창 메시지
     * @param result 결과값
     */
    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        activity?.let {
            // `SecondAlertAction` confirms and `FirstAlertAction` cancels. Any other action
            // answers neither.
            DialogUtils.showAlert(it, message,"확인", "취소") {
                if (it is AlertAction.SecondAlertAction) {
                    result.confirm()
                } else if(it is AlertAction.FirstAlertAction) result.cancel()
            }
        }
        return activity != null
    }


    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        action.onShowCustomView(view, callback)
        // The host is notified before the base implementation runs.
        super.onShowCustomView(view, callback)
    }

    /**
     * 이미지 URI를 선택합니다.
     * @param webView 웹뷰
     * @param filePathCallback 파일 경로 콜백
     * @param fileChooserParams 파일 선택 파라미터
     */
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ) : Boolean {

        // `join` inside `runBlocking` holds this method until the launched permission check
        // returns. Whether the permission callbacks have run by then depends on
        // `PermissionHelper`.
        runBlocking {
            launch {
                PermissionHelper.checkPermissions(activity!!, "storage") { storage ->
                    if (storage) {
                        if (this@BaseWebChormeClient.filePathCallback != null) {
                            this@BaseWebChormeClient.filePathCallback = null
                        }
                        this@BaseWebChormeClient.filePathCallback = filePathCallback

                        // The folder lives under the app's internal files directory and is created
                        // on first use.
                        val imageStorageDir: File = File(activity.filesDir, "AndroidExampleFolder")
                        if (!imageStorageDir.exists()) {
                            imageStorageDir.mkdirs()
                        }
                        // The name is built from the current time in milliseconds, so each request
                        // gets a new file name.
                        val file = File(
                            imageStorageDir.toString() + File.separator + "IMG_" + System.currentTimeMillis().toString() + ".jpg"
                        )
                        // The capture target is decided before the camera check, as
                        // IMG_<millis>.jpg under the app's AndroidExampleFolder, shared with the
                        // camera through the app's file provider. The same Uri also reaches
                        // onImageSelector when the camera is denied.
                        cameraImageUri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)

                        // The camera check runs only after storage is granted. Its result decides
                        // whether the capture option is offered.
                        PermissionHelper.checkPermissions(activity, "camera") {
                            if (it) {
                                // 1. 카메라
                                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)

                                // 2. 갤러리 이미지에서 선택
                                val contentSelectionIntent = Intent(Intent.ACTION_PICK)
                                contentSelectionIntent.type = "image/*"
                                contentSelectionIntent.type = MediaStore.Images.Media.CONTENT_TYPE;
                                contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

                                // 3. 저장소 문서 선택
                                val storageIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                                storageIntent.addCategory(Intent.CATEGORY_OPENABLE)
                                storageIntent.type = "image/*"
                                storageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                                // 4. select intent 최종 선언
                                val intentArray = arrayOf(takePictureIntent, storageIntent)
                                // The gallery pick is the chooser's main target.
                                // `EXTRA_INITIAL_INTENTS` adds camera capture and the document
                                // picker, so the user sees three sources.
                                val chooserIntent = Intent.createChooser(contentSelectionIntent, "이미지 선택")
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

                                // Version code 2 with a null single callback tells the host to
                                // answer `filePathCallback` with an array.
                                action.onImageSelector(chooserIntent, 2, null, this@BaseWebChormeClient.filePathCallback, cameraImageUri)
                            } else {
                                val contentSelectionIntent = Intent(Intent.ACTION_PICK)
                                contentSelectionIntent.type = "image/*"
                                contentSelectionIntent.type = MediaStore.Images.Media.CONTENT_TYPE;
                                contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

                                val storageIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                                storageIntent.addCategory(Intent.CATEGORY_OPENABLE)
                                storageIntent.type = "image/*"
                                storageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

                                // Without camera permission only the document picker is added
                                // beside the gallery, but `cameraImageUri` is still passed on.
                                val intentArray = arrayOf(storageIntent)
                                val chooserIntent = Intent.createChooser(contentSelectionIntent, "이미지 선택")
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

                                action.onImageSelector(chooserIntent, 2, null, this@BaseWebChormeClient.filePathCallback, cameraImageUri)

                            }
                        }
                    } else {
                        if (this@BaseWebChormeClient.filePathCallback != null) {
                            this@BaseWebChormeClient.filePathCallback = null
                        }
                        this@BaseWebChormeClient.filePathCallback = filePathCallback
                        // On this path only the host is told. No chooser is built and no capture
                        // file is made.
                        action.onStoragePermissionDenied(this@BaseWebChormeClient.filePathCallback)
                    }
                }
            }.join()
        }

        // Always true: the WebView treats the request as taken and waits for its callback to be
        // answered later.
        return true
    }

    /**
     * Delegates with an empty accept type.
     */
    fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
        openFileChooser(uploadMsg, "")
    }

    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
        // The callback is answered with null when camera permission is denied. acceptType is not read.
        PermissionHelper.checkPermissions(activity!!, "camera") {
            if (it) {
                this.fileCallback = uploadMsg
                val i = Intent(Intent.ACTION_PICK)
                i.type = "image/*"
                i.type = MediaStore.Images.Media.CONTENT_TYPE;
                // Version code 1, with the array callback and capture Uri left null.
                action.onImageSelector(Intent.createChooser(i, "File Chooser"), 1, fileCallback!!, null, null)

            } else {
                uploadMsg.onReceiveValue(null)
            }
        }


    }

    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
        // The `capture` argument is dropped.
        openFileChooser(uploadMsg, acceptType)
    }

    override fun onShowCustomView(
        view: View,
        requestedOrientation: Int,
        callback: CustomViewCallback
    ) {
        action.onShowCustomView(view, requestedOrientation, callback)
        // Only the host receives `requestedOrientation`; the base class gets the two-argument
        // form.
        super.onShowCustomView(view, callback)
    }


}
