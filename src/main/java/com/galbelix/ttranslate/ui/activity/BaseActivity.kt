/*
 * Base screen whose onCreate sets the binding's root as content, then calls initData, initView and
 * observeData in that fixed order.
 */
package com.galbelix.ttranslate.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

abstract class BaseActivity<T : ViewBinding> : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getBinding().root)
        initData()
        initView()
        observeData()
    }

    abstract fun getBinding(): T

    abstract fun initData()

    abstract fun initView()

    abstract fun observeData()
}
