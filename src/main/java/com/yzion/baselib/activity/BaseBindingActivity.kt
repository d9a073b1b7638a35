/*
 * A base activity that creates its view binding in onCreate and sets it as content. The hooks run
 * in a fixed order: isFullScreen, createBinding, initData, then initView, so views already exist
 * when initData runs. The system back press is routed to onBackClick.
 */
package com.yzion.baselib.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

abstract class BaseBindingActivity<T : ViewBinding> : AppCompatActivity() {
    /**
     * lateinit: calling getBinding before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: T

    open fun isFullScreen() = true

    abstract fun createBinding(inflater: LayoutInflater): T

    fun getBinding() = binding

    abstract fun initData()

    abstract fun initView()

    /** Runs on back; closes the screen. */
    open fun onBackClick() = finish()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFullScreen()) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        binding = createBinding(layoutInflater)
        setContentView(binding.root)
        initData()
        initView()
    }

    override fun onBackPressed() = onBackClick()
}
