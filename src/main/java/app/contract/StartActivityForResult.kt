package app.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

/**
 * An [ActivityResultContract] that takes an [Intent] input indicating
 * which Activity should be launched and a [ActivityResult] as the result type.
 */
class StartActivityForResult : ActivityResultContract<Intent, ActivityResult>() {
    companion object {}

    override fun createIntent(context: Context, input: Intent): Intent = buildIntent(context,input)
    fun buildIntent(context: Context, input: Intent): Intent {
        // The caller's intent is launched exactly as given.
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        // The result code and data are passed through unchanged, including a null intent.
        return ActivityResult(resultCode, intent)
    }
}
