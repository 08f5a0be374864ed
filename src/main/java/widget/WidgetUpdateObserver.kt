package widget

import com.google.android.gms.tasks.OnFailureListener

// A task failure listener under the app's name.
interface WidgetUpdateObserver : OnFailureListener {
    fun onUpdateFailed(e: Exception)

    override fun onFailure(e: Exception) = onUpdateFailed(e)
}
