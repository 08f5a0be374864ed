/*
 * Reveals MainActivity's image view when an image has loaded. The view is made visible and faded
 * from alpha 0 to 1 over 300 ms, and an ImageShowRunnable is posted on it 3000 ms later.
 */
package app.ui.handlers

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.resource.gif.GifDrawable
import runnables.ImageShowRunnable
import com.eltarix.kshop.MainActivity

/**
 * 이미지 로딩 완료 시 페이드인 애니메이션 처리
 */
class ImageFadeInListener(private val activity: MainActivity) {

    fun showImage(resource: Any, model: Any, dataSource: DataSource) {
        val drawable = resource as Drawable
        if (drawable is GifDrawable) {
            // A loop count of -1 makes an animated GIF repeat without end.
            drawable.setLoopCount(-1)
        }
        val imageView = activity.binding.imageView as ImageView
        imageView.visibility = View.VISIBLE
        imageView.alpha = 0f
        imageView.animate().alpha(1f).setDuration(300).start()
        imageView.postDelayed(ImageShowRunnable(16, imageView, activity), 3000L)
    }
}
