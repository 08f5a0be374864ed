package androidx.fragment.app

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

/**
 * An activity result contract by kind: 1 asks for several permissions (Array<String> in,
 * Map<String, Boolean> out), 2 starts an activity for its result (Intent in, ActivityResult out).
 */
@Suppress("UNCHECKED_CAST")
class H_2(kind: Int) : ActivityResultContract<Any, Any>() {
    private val contract = (if (kind == 1) ActivityResultContracts.RequestMultiplePermissions()
        else ActivityResultContracts.StartActivityForResult()) as ActivityResultContract<Any, Any>

    override fun createIntent(context: Context, input: Any): Intent = contract.createIntent(context, input)

    override fun getSynchronousResult(context: Context, input: Any): SynchronousResult<Any>? =
        contract.getSynchronousResult(context, input)

    override fun parseResult(resultCode: Int, intent: Intent?): Any = contract.parseResult(resultCode, intent)
}
