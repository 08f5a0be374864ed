/*
 * A camera screen built as a RelativeLayout that stacks a CameraPreview and, above it, an
 * OverlayView, and passes camera and drawing calls on to them. The preview reports its lifecycle
 * through viewCallback, which sets the picture and preview sizes once and then forwards the events
 * to the client's callback. onLayout and setPreviewSize both place the two children in the same
 * centred box that keeps the preview's aspect ratio. takePicture stores the client's callback, and
 * the byte array that comes back is decoded into a Bitmap for it. After onDetachedFromWindow the
 * children are null, so every delegating call returns null or false.
 */
package com.eltarix.kshop.ui.component.ocr

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.hardware.Camera
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import overlay.OverlayView
import java.util.Collections

class CameraView : RelativeLayout {
  interface CameraViewCallback {
    fun cameraError()
    fun viewChanged(width: Int, height: Int)
    fun viewCreated()
    fun viewDestroyed()
  }

  interface PictureCallback {
    fun onPictureTaken(images: Bitmap?, camera: Camera?)
  }

  companion object

  /**
   * Set only when chooseSizes succeeds, so a failed attempt is tried again on the next
   * viewCreated.
   */
  private var sizesConfigured = false
  private var preview: CameraPreview? = null
  private var overlay: OverlayView? = null
  private var callback: CameraViewCallback? = null
  private var pictureCallback: PictureCallback? = null
  /**
   * Handed to the preview, so every preview lifecycle event passes through here before reaching
   * the client callback.
   */
  private val viewCallback = object: CameraViewCallback {
    override fun cameraError() {
      callback?.cameraError()
    }

    override fun viewChanged(width: Int, height: Int) {
      callback?.viewChanged(width, height)
    }

    override fun viewCreated() {
      if(!sizesConfigured) {
        sizesConfigured = chooseSizes()
      }
      callback?.viewCreated()
    }

    override fun viewDestroyed() {
      callback?.viewDestroyed()
    }
  }

  // Picks, from the largest picture size down, the one above 2 megapixels whose
  // aspect ratio is closest to the screen's, then sets a matching preview size.
  private fun chooseSizes(): Boolean {

    val displayMetrics = DisplayMetrics()
    (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)

    val screenHeight = displayMetrics.heightPixels
    val screenWidth = displayMetrics.widthPixels
    // Puts the long side over the short side for the current orientation, e.g. 1080x1920 portrait
    // gives 1.778, to compare with camera sizes given as width over height.
    var screenRatio = if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) screenWidth.toFloat() / screenHeight.toFloat() else screenHeight.toFloat() / screenWidth.toFloat()

    var selectedIndex = 0
    // Starting at MAX_VALUE lets the first size above the area floor pass both tests.
    var previousArea = java.lang.Float.MAX_VALUE
    var previousRatioDiff = java.lang.Float.MAX_VALUE

    val pictureSizes = getSupportedPictureSizes() ?: return false

    if (pictureSizes.isEmpty()) return false

    val firstSize = pictureSizes[0]
    // Reverses the list when the last size is larger than the first, so the scan below runs from
    // largest to smallest.
    if (firstSize.width * firstSize.height < pictureSizes[pictureSizes.size - 1].width * pictureSizes[pictureSizes.size - 1].height) {
      Collections.reverse(pictureSizes)
    }

    var i = 0
    val end = pictureSizes.size
    while (i < end) {
      val currentSize = pictureSizes[i]
      val currentArea = (currentSize.width * currentSize.height).toFloat()
      val minimumArea = 2000000f
      // Only sizes strictly smaller than the last accepted one count, so a second size with the
      // same area is skipped.
      if (currentArea > minimumArea && currentArea < previousArea) {
        val currentRatioDiff = Math.abs(screenRatio - currentSize.width.toFloat() / currentSize.height.toFloat())
        // Ties go to the later, smaller size: with 4000x3000, 3840x2160 and 1920x1080 on a 1.778
        // screen, the diffs are 0.445, 0 and 0, so 1920x1080 wins.
        if (currentRatioDiff <= previousRatioDiff) {
          selectedIndex = i
          previousRatioDiff = currentRatioDiff
        }

        previousArea = currentArea
      }
      i++
    }
    // If no size is above 2,000,000 pixels, index 0 stays selected, which is the largest size.
    val selectedPictureSize = pictureSizes[selectedIndex]
    // The preview size is set only after the picture size is accepted, and it is the best
    // supported preview size for the picture's dimensions.
    return if (setPictureSize(selectedPictureSize)) {
      setPreviewSize(getOptimalSize(getSupportedPreviewSizes(), selectedPictureSize.width, selectedPictureSize.height))
    } else {
      false
    }
  }

  constructor(context: Context): super(context) {
    setupViews(context)
  }

  constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
    setupViews(context)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
    setupViews(context)
  }

  private fun setupViews(context: Context) {
    // The preview is added first, so the overlay is drawn over it.
    preview = CameraPreview(context).also { addView(it) }
    preview!!.setCameraViewCallback(viewCallback)
    overlay = OverlayView(context).also { addView(it) }
    setBackgroundColor(Color.BLACK)
  }

  private val rawPictureCallback = Camera.PictureCallback { bs, camera ->
    notifyPictureTaken(this@CameraView, bs, camera)
  }

  /**
   * Does nothing when no picture callback is set; if decoding runs out of memory, the callback
   * still gets a null bitmap.
   */
  private fun notifyPictureTaken(view: CameraView, bs: ByteArray, camera: Camera?) {
    view.pictureCallback?.let { callback ->
      val bmOptions = BitmapFactory.Options()
      bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
      var bitmap: Bitmap? = null
      try {
        bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.size, bmOptions)
      } catch (e: java.lang.OutOfMemoryError) {
        e.printStackTrace()
      }
      callback.onPictureTaken(bitmap, camera)
    }
  }

  fun clearOverlayCanvas() {
    overlay?.clearOverlayCanvas()
  }

  fun getFocusMode(): String? {
    return preview?.getFocusMode()
  }

  // Centers the preview and overlay in the view, scaled to keep the preview's aspect ratio.
  private fun layoutPreview(viewWidth: Int, viewHeight: Int, previewWidth: Int, previewHeight: Int) {

    val rotation = if (getContext() != null) {
      (getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
    } else {
      Surface.ROTATION_0
    }

    var i = previewWidth
    var i2 = previewHeight
    // Both branches test viewWidth < viewHeight, so the preview size is swapped to portrait order
    // whenever the view is taller than it is wide, whatever the rotation.
    if (if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) viewWidth < viewHeight else viewWidth < viewHeight) {
      i = previewHeight
      i2 = previewWidth
    }
    // A zero preview size falls back to the view size, so the content then fills the whole view.
    val width = (if (i == 0) viewWidth else i).toFloat()
    val height = (if (i2 == 0) viewHeight else i2).toFloat()
    // Aspect fit: a wider preview fills the width, otherwise it fills the height; e.g. view
    // 1080x1800 with preview 1080x1920 gives ratio 0.5625, which is not above 0.6, so the height
    // is 1800 and the width 1012.
    i2 = if (width.div(height) > viewWidth.toFloat().div(viewHeight.toFloat())) {
      i = (viewWidth.toFloat() / width.div(height)).toInt()
      viewWidth
    } else {
      i = viewHeight
      (viewHeight.toFloat() * width.div(height)).toInt()
    }
    // Centres the box; in that example it is offset by 34 horizontally and 0 vertically.
    val i3 = (viewWidth - i2).div(2)
    val i4 = (viewHeight - i).div(2)

    overlay!!.let {
      it.layout(i3, i4, i3 + i2, i4 + i)

      val imageViewMatrix = it.getMatrix()
      val matrix = Matrix(imageViewMatrix)

      // setScale replaces the copied values with a plain scale from preview pixels to the laid-out
      // size.
      matrix.setScale(i2.toFloat() / width, i.toFloat() / height)
      it.setMatrix(matrix)
    }

    preview!!.layout(i3, i4, i3 + i2, i4 + i)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Clears the callbacks before removing the children; since only the constructors create them,
    // they are not rebuilt if the view is attached again.
    preview!!.setCameraViewCallback(null)
    preview!!.setPreviewCallback(null)
    removeView(preview)
    removeView(overlay)
    preview = null
    overlay = null
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    // Children are placed only when the bounds changed and a preview exists.
    if (changed && preview != null) {
      val previewSize = preview!!.getPreviewSize()
      if (previewSize != null) {
        layoutPreview(right - left, bottom - top, previewSize.width, previewSize.height)
      } else {
        layoutPreview(right - left, bottom - top, 0, 0)
      }
    }
  }

  fun onPause() {
    preview?.let {
      // Stops the preview before releasing the camera, then hides the surface.
      it.cameraStop()
      it.cameraRelease()
      it.visibility = View.GONE
    }
  }

  fun onResume() {
    preview?.let {
      // Prepares the holder and shows the surface before opening; a RuntimeException from opening
      // or starting is reported through cameraError.
      it.initHolder()
      it.visibility = View.VISIBLE
      try {
        it.cameraOpen()
        it.cameraStart()
      } catch (e: RuntimeException) {
        e.printStackTrace()
        callback?.cameraError()
      }
    }
  }

  fun setCameraViewCallback(cameraViewCallback: CameraViewCallback?) {
    callback = cameraViewCallback
  }

  override fun invalidate() {
    // Reports the current size to the client callback instead of asking for a redraw.
    callback?.viewChanged(width, height)
  }

  fun getSupportedPreviewSizes(): List<Camera.Size>? {
    return preview?.getSupportedPreviewSizes()
  }

  fun setPreviewCallback(previewCallback: Camera.PreviewCallback?): Boolean {
    return preview?.let {
      it.setPreviewCallback(previewCallback)
      true
    } ?: false
  }

  fun getPictureSize(): Camera.Size? {
    return preview?.getPictureSize()
  }

  fun setPictureSize(size: Camera.Size?): Boolean {
    return preview?.setPictureSize(size) ?: false
  }

  fun getPreviewSize(): Camera.Size? {
    return preview?.getPreviewSize()
  }

  fun setPreviewSize(size: Camera.Size?): Boolean {

    // Lays out the children for the new size before applying it, using the view's current width
    // and height; a null size fails at size!! when a preview exists.
    preview?.let {
      layoutPreview(width, height, size!!.width, size.height)
      return it.setPreviewSize(size)
    }

    return false
  }

  fun getSupportedPictureSizes(): List<Camera.Size>? {
    return preview?.getSupportedPictureSizes()
  }

  fun setCameraDisplayOrientationByWindow(windowManager: WindowManager?): Boolean {
    return preview?.setCameraDisplayOrientationByWindow(windowManager) ?: false
  }

  fun autoFocus(autoFocusCallback: Camera.AutoFocusCallback?): Boolean {
    return preview?.autoFocus(autoFocusCallback) ?: false
  }

  fun cancelAutoFocus(): Boolean {
    return preview?.cancelAutoFocus() ?: false
  }

  fun getOverlayCanvas(): Canvas? {
    return overlay?.getOverlayCanvas()
  }

  fun getOverlayCanvasScaleValue(): PointF? {
    overlay?.let {
      it.getCanvasMatrix()?.let { matrix ->
        val floats = FloatArray(9)
        matrix.getValues(floats)
        return PointF(floats[0], floats[4])
      }
    }

    return null
  }

  fun getOptimalSize(sizes: List<android.hardware.Camera.Size>?, w: Int, h: Int): android.hardware.Camera.Size? {
    return preview?.getOptimalSize(sizes, w, h)
  }

  fun getSupportedFocusModes(): MutableList<String>? {
    return preview?.getSupportedFocusModes()
  }

  fun setFocusMode(focusMode: String?): Boolean {
    return preview?.let {
      it.setFocusMode(focusMode)
    } ?: false
  }

  fun setGuideFillMode(isFillMode: Boolean) {
    overlay?.setGuideFillMode(isFillMode)
  }

  fun setFocusArea(centerX: Float, centerY: Float): Boolean {
    return preview?.setFocusArea(centerX, centerY) ?: false
  }

  fun invalidateOverlay() {
    overlay?.invalidateOverlay()
  }

  fun setGuideRect(guideRect: Rect?, isManual: Boolean, useDotLine: Boolean) {
    overlay?.setGuideRect(guideRect, isManual, useDotLine)
  }

  fun startPreview() {
    preview?.restart()
  }

  fun takePicture(pictureCallback: CameraView.PictureCallback?): Boolean {
    return preview?.let {
      // Stored before the capture starts, so rawPictureCallback can hand the result to this
      // callback.
      this.pictureCallback = pictureCallback
      it.takePicture(rawPictureCallback)
    } ?: false
  }
}
