/*
 * Asks the system for one runtime permission and reports whether it was granted. The request
 * intent and the result parsing reuse the multiple-permission contract with a one-element array,
 * so both directions use that contract's intent extras. Before anything is launched,
 * getSynchronousResult checks the current grant state; if the permission is already held, the
 * result is served as true and no request is sent.
 */
package app.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.content.ContextCompat

class RequestPermission : ActivityResultContract<String, Boolean>() {

    override fun createIntent(
        context: Context,
        input: String
    ): Intent = buildRequestIntent(context, input)

    fun buildRequestIntent(
        context: Context,
        input: String
    ): Intent {
        // The single permission is wrapped in an array of length one, so the launched request is
        // exactly a multiple-permission request for that one name.
        return RequestMultiplePermissions().createIntent(context, arrayOf(input))
    }

    /**
     * Sometimes the permission may already have been granted. In this case, the result can
     * be served directly.
     */
    fun checkPermission(
        context: Context,
        input: String
    ): SynchronousResult<Boolean>? {
        return if (ContextCompat.checkSelfPermission(
                context,
                input
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            SynchronousResult(true)
        } else {
            // Permission hasn't been granted and the permission request will have to be
            // sent to the system.
            null
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        // A cancelled request or a missing result intent is reported as not granted rather than as
        // an error.
        if (intent == null || resultCode != Activity.RESULT_OK) return false
        val grantResults = intent.getIntArrayExtra(
            RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS
        )
        // Only one permission was requested, so this is true only when that one entry is granted;
        // a missing extra also gives false.
        return grantResults?.any { it == PackageManager.PERMISSION_GRANTED } ?: false
    }

    override fun getSynchronousResult(
        context: Context,
        input: String
    ): SynchronousResult<Boolean>? {
        // A non-null value lets the caller deliver true at once without launching; null means the
        // request intent must go out.
        return checkPermission(context, input)
    }
}
