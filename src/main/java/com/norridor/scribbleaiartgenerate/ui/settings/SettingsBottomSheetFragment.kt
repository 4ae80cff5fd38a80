/*
 * Shows the settings layout in a bottom sheet and, once the view exists, fills its version label
 * from the installed package's versionName.
 */
package com.norridor.scribbleaiartgenerate.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norridor.scribbleaiartgenerate.R

/** The settings sheet: the app's title and version. */
class SettingsBottomSheetFragment : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        // Flags 0 asks for no extra package data. versionName may be null, and the string template
        // then shows "Version null".
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        view.findViewById<TextView>(R.id.tv_version).text = "Version $versionName"
    }
}
