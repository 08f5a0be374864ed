package app.tasks

import H7.g_2
import a8.Q_2
import a8.c_2
import a8.f_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes [continuation] with the outcome of a [Task] or of an [f_2] callback.
 */
class TaskContinuationListener(
    @JvmField val continuation: g_2<Any?>,
) : OnCompleteListener<Any?>, f_2<Any?> {
    // --- Task adapter --------------------------------------------------

    override fun onComplete(task: Task<Any?>) {
        // The exception is checked before cancellation, so a failed task always resumes with its
        // exception. The result is read only when the task neither failed nor was cancelled.
        val e = task.exception
        when {
            e != null -> continuation.resumeWithException(e)

            // A cancelled task cancels the continuation
            task.isCanceled -> continuation.n(null)

            else -> continuation.resume(task.result)
        }
    }

    // --- Call callback adapter -----------------------------------------

    override fun x(
        call: c_2<Any?>,
        response: Q_2<Any?>,
    ) {
        // The whole response is passed on without being inspected. Only z resumes with an
        // exception.
        continuation.resume(response)
    }

    override fun z(
        call: c_2<Any?>,
        t: Throwable,
    ) {
        continuation.resumeWithException(t)
    }
}
