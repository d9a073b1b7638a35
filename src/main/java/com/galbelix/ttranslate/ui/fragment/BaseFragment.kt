/*
 * Holds a fragment's view binding for the life of its view. onCreateView makes and stores the
 * binding, and onViewCreated then runs setupListeners before observeData. onDestroyView calls
 * onViewDestroyed while the binding is still set, and only then clears it.
 */
package com.galbelix.ttranslate.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

abstract class BaseFragment<T : ViewBinding> : Fragment() {
    /**
     * Cleared when the view is destroyed, so the fragment holds no old view tree while it has no
     * view; reading binding after that throws NullPointerException.
     */
    private var viewBinding: T? = null

    /** Valid between onCreateView and onDestroyView. */
    val binding: T
        get() = viewBinding!!

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): T

    abstract fun observeData()

    abstract fun setupListeners()

    abstract fun onViewDestroyed()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createBinding(inflater, container).also { viewBinding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupListeners()
        observeData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
        viewBinding = null
    }
}
