/*
 * Language picker that lists languages from an adapter built from intent extras, filters them by a
 * search field, and returns the picked one. A tap sets RESULT_OK with the option and language,
 * then finishes. Back taps log an analytics event. A back ad slot loads when ads are enabled, and
 * a native slot loads on each resume.
 */
package com.galbelix.ttranslate.ui.activity

import ads.AdSlot
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.galbelix.ttranslate.databinding.ActivityLangBinding
import com.galbelix.ttranslate.ui.adapter.LanguageAdapter
import com.yzion.baselib.activity.BaseBindingActivity
import util.AppConfig
import util.Analytics

class LanguageActivity : BaseBindingActivity<ActivityLangBinding>() {

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun initData() {
        // The incoming option extra is passed back unchanged beside the chosen language, so the
        // caller receives both.
        adapter.setOnItemClickListener { lang ->
            setResult(
                RESULT_OK, Intent().apply {
                    putExtra("option", option)
                    putExtra("lang", lang)
                }
            )
            finish()
        }
        if (AppConfig.getInstance().isAdEnabled())
            AdSlot.BackI.load()
    }

    override fun initView() {
        getBinding().rvLanguage.also {
            it.layoutManager = LinearLayoutManager(this)
            it.setHasFixedSize(true)
            it.adapter = adapter
        }
        setupListeners()
    }

    override fun createBinding(inflater: LayoutInflater) = ActivityLangBinding.inflate(layoutInflater)

    private fun setupListeners() {
        getBinding().ivBack.setOnClickListener {
            Analytics.logEvent("tt_trRetu")
            finish()
        }
        getBinding().etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Null or blank text, including only spaces, clears the filter instead of
                // filtering on an empty query.
                if (s != null && !s.isBlank()) adapter.filter(s.toString())
                else adapter.clearFilter()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        getBinding().ivClear.setOnClickListener {
            // Setting null text leaves the field empty and fires afterTextChanged, which clears
            // the adapter filter.
            getBinding().etSearch.setText(null)
        }
    }

    override fun onBackClick() {
        super.onBackClick()
        Analytics.logEvent("tt_trRetu")
    }

    override fun onResume() {
        super.onResume()
        AdSlot.LangN.let {
            // If load returns null, no callback is registered. Otherwise the callback shows the
            // native view when the job completes, whether it failed or not.
            it.load()?.invokeOnCompletion(LanguageStateCallback(it, this))
        }
    }

    private val adapter: LanguageAdapter by lazy {
        LanguageAdapter(autoDetect, lastLang)
    }

    private val autoDetect: Boolean by lazy {
        intent.getBooleanExtra("autoDetect", false)
    }

    private val option: Int by lazy {
        intent.getIntExtra("option", 0)
    }

    private val lastLang: String? by lazy {
        intent.getStringExtra("lastLang")
    }

}
