/*
 * Whichever dialog button is pressed, since which is ignored, opens the system settings screen for
 * this app through the result fragment's settingsLauncher.
 */
package app.result

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.norridor.scribbleaiartgenerate.ui.result.ResultFragment

class ResultSettingsListener(private val resultFragment: ResultFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        resultFragment.apply {
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            // A package-scheme URI names this app, so settings shows its own details page.
            val uri = Uri.fromParts("package", resultFragment.requireContext().packageName, null)
            intent.data = uri
            settingsLauncher.launch(intent)
        }
    }
}
