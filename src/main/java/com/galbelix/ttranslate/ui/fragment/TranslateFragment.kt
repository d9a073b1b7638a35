/*
 * Runs the text translation screen. Language choices from the picker flow into
 * TextTransViewModel's source and target languages. The Translate button checks the network and
 * the input before writing inputText, and an observer on translateState then either fills the
 * result card or reports a failure. Each translation creates a TranslateWaitingDialog, which is
 * kept in waitingDialog so that the state observer can hide its progress or mark it failed.
 * Language labels are saved through LanguageStore whenever they change.
 */
package com.galbelix.ttranslate.ui.fragment

import ads.AdSlot
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.NetworkUtils
import com.galbelix.ttranslate.R
import com.galbelix.ttranslate.bean.LanguageBean
import com.galbelix.ttranslate.databinding.FragmentTranslateBinding
import com.galbelix.ttranslate.ui.activity.LanguageActivity
import com.galbelix.ttranslate.ui.dialog.TranslateWaitingDialog
import com.galbelix.ttranslate.viewmodel.MainViewModel
import com.galbelix.ttranslate.viewmodel.TextTransViewModel
import util.Analytics
import util.AppConfig
import util.LanguageStore
import util.ToastHelper

class TranslateFragment : BaseFragment<FragmentTranslateBinding>() {
    /**
     * mainViewModel is shared with the host activity, while textTransViewModel is scoped to this
     * fragment through the { this } owner.
     */
    private val mainViewModel by activityViewModels<MainViewModel>()
    private val textTransViewModel by viewModels<TextTransViewModel>({ this })

    private var waitingDialog: TranslateWaitingDialog? = null

    /**
     * launchWhenResumed holds the ad until the fragment is resumed, for example after the picker
     * activity closes. Nothing is shown when the back ad is disabled in AppConfig.
     */
    private fun showBackAd() = lifecycleScope.launchWhenResumed {
        if (!AppConfig.getInstance().isBackAdEnabled()) return@launchWhenResumed
        AdSlot.BackI.show(requireActivity()) {}
    }

    // Option 1 picks the target language, anything else the source language
    private val languageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // If the result is OK but carries no "lang" extra, the callback returns before
            // showBackAd. A cancelled pick still reaches showBackAd.
            if (it.resultCode == Activity.RESULT_OK) {
                it.data?.getParcelableExtra<LanguageBean>("lang")?.let { selectedLang ->
                    if (it.data?.getIntExtra("option", 0) == 1) {
                        textTransViewModel.targetLanguage.value = selectedLang
                    } else {
                        textTransViewModel.sourceLanguage.value = selectedLang
                    }
                } ?: return@registerForActivityResult
            }
            showBackAd()
        }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentTranslateBinding {
        return FragmentTranslateBinding.inflate(inflater, container, false)
    }

    override fun observeData() {
        // The event is logged each time pageIndex becomes 0, not only the first time.
        mainViewModel.pageIndex.observe(viewLifecycleOwner) {
            if(it == 0){
                Analytics.logEvent("tt_trPage")
            }
        }
        // Every emission updates the label and stores the language name, including values set from
        // the picker result.
        textTransViewModel.sourceLanguage.observe(viewLifecycleOwner) {
            binding.tsLanguage.tvSourceLang.text = it.name
            LanguageStore.saveSource(it.name)
        }
        textTransViewModel.targetLanguage.observe(viewLifecycleOwner) {
            binding.tsLanguage.tvTargetLang.text = it.name
            LanguageStore.saveTarget(it.name)
        }
        // Codes -1, -2 and -3 count as failure and 1 as success. Any other value, such as 0,
        // changes nothing on screen.
        textTransViewModel.translateState.observe(viewLifecycleOwner) {
            when (it) {
                -1, -2, -3 -> showTranslateFailed()
                1 -> showTranslationResult()
            }
        }
    }

    override fun onViewDestroyed() {

    }

    override fun setupListeners() {
        // The source picker sends option 0 with autoDetect true, and the target picker sends
        // option 1 with autoDetect false. The current label text is passed as lastLang.
        binding.tsLanguage.tvSourceLang.setOnClickListener {
            launchLanguagePicker(
                0,
                binding.tsLanguage.tvSourceLang.text.toString(),
                true
            )
        }

        binding.tsLanguage.tvTargetLang.setOnClickListener {
            launchLanguagePicker(
                1,
                binding.tsLanguage.tvTargetLang.text.toString(),
                false
            )
        }

        binding.tsInput.btnTranslate.setOnClickListener { translate() }

        // The Boolean from checkInputLength is ignored here, so this only warns; translate()
        // checks the length again before sending.
        binding.tsInput.tsEdit.addTextChangedListener(
            onTextChanged = { _, _, _, _ -> },
            afterTextChanged = {
                checkInputLength(it.toString())
                }
        )

        binding.tsResult.btnCopy.setOnClickListener {
            ClipboardUtils.copyText(binding.tsResult.tvResultText.text)
            ToastHelper.show(requireContext(), "Text Copied")
        }

        binding.tsInput.btnClear.setOnClickListener {
            // Hides the previous result card as well as emptying the input.
            binding.tsResult.root.visibility = View.GONE
            binding.tsInput.tsEdit.text = null
        }
    }

    /**
     * requestCode travels as the "option" extra, which the launcher callback reads back to choose
     * which language to set.
     */
    private fun launchLanguagePicker(requestCode: Int, lastLang: String, autoDetect: Boolean) {
        val intent = Intent(requireContext(), LanguageActivity::class.java)
        val extras = Bundle().apply {
            putBoolean("autoDetect", autoDetect)
            putInt("option", requestCode)
            putString("lastLang", lastLang)
        }
        intent.putExtras(extras)
        languageLauncher.launch(intent)
    }

    private fun showTranslateFailed() {
        waitingDialog?.onTranslateFailed()
        ToastHelper.show(requireContext(), getString(R.string.translate_failed))
    }

    /**
     * Runs on every edit, so each keystroke at or above the limit shows the toast again. Example:
     * 999 characters pass, 1000 fail.
     */
    private fun checkInputLength(input: String): Boolean {
        val success: Boolean = if (input.length < 1000) {
            true
        } else {
            ToastHelper.show(requireContext(), getString(R.string.limited_input))
            false
        }
        return success
    }

    /**
     * The checks run in order: network, then length, then emptiness. The dialog is shown before
     * inputText is set, so the observer always finds a dialog to update.
     */
    private fun translate() {
        Analytics.logEventWithParams("tt_use"){
            it.putString("mag", "1")
        }
        if (!NetworkUtils.isConnected()) {
            ToastHelper.show(requireContext(), getString(R.string.no_network))
            return
        }
        Analytics.logEvent("tt_trPageTranslate")
        val input: String = binding.tsInput.tsEdit.text.toString()
        val inputPass = checkInputLength(input)
        if (!inputPass) return
        if (input.isEmpty()) {
            ToastHelper.show(requireContext(), getString(R.string.empty_input))
            return
        }
        // A new dialog replaces the stored reference on each translation.
        waitingDialog = TranslateWaitingDialog()
        waitingDialog?.show(requireActivity().supportFragmentManager, "translationDialog")

        textTransViewModel.inputText.value = input
    }

    /**
     * Clearing the edit text first is harmless because the shown source text comes from the view
     * model's inputText. Each !! assumes the view model has filled these values before reporting
     * state 1; a null value would throw here.
     */
    private fun showTranslationResult() {
        waitingDialog?.hideProgress()
        binding.tsInput.tsEdit.text = null

        binding.tsResult.apply {
            root.visibility = View.VISIBLE
            tvSourceLang.text = textTransViewModel.resultSource.value!!.name
            tvSourceText.text = textTransViewModel.inputText.value!!
            tvTargetLang.text = textTransViewModel.targetLanguage.value!!.name
            tvResultText.text = textTransViewModel.resultText.value!!
        }

        Analytics.logEventWithParams("tt_trPageTranslateTrue") {
            it.putString("mag", textTransViewModel.mag)
        }

        AdSlot.TextI.show(requireActivity())
    }
}
