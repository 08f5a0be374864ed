package O2

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/** Glide's CustomTarget for drawables: m() on clear, n() with the loaded drawable. */
abstract class b_2 : CustomTarget<Drawable>() {
    abstract fun m(drawable: Drawable?)
    abstract fun n(resource: Any)

    override fun onLoadCleared(placeholder: Drawable?) = m(placeholder)
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) = n(resource)
}
