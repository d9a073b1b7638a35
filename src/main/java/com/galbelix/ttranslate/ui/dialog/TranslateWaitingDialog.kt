/*
 * A dialog fragment whose whole content is a progress bar. Both success and failure close it the
 * same way.
 */
package com.galbelix.ttranslate.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment

/**
 * A spinner shown while a translation runs.
 */
class TranslateWaitingDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ProgressBar(requireContext())

    /**
     * dismissAllowingStateLoss still closes the dialog after the host activity has saved its
     * state.
     */
    fun hideProgress() = dismissAllowingStateLoss()

    fun onTranslateFailed() = dismissAllowingStateLoss()
}
