/*
 * Holds the translate screen's state and runs a translation each time inputText is set. The
 * languages start from the names saved in LanguageStore, falling back to Auto Detect and English.
 * translate settles the source language, calls the engine on Dispatchers.Default, then publishes
 * the used source, the result text and the state on the main thread.
 */
package com.galbelix.ttranslate.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galbelix.ttranslate.bean.LanguageBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import translate.TranslationEngine
import util.LanguageStore

/**
 * Setting inputText translates it. translateState is 1 on success, -1 when auto detect finds no
 * language and -2 when the engine fails.
 */
class TextTransViewModel : ViewModel() {
    val sourceLanguage = MutableLiveData(LanguageBean.find(LanguageStore.getSource()) ?: LanguageBean.AUTO)
    /**
     * The !! needs an English entry in the languages resource; without one, creating the view
     * model throws.
     */
    val targetLanguage = MutableLiveData(LanguageBean.find(LanguageStore.getTarget()) ?: LanguageBean.find("English")!!)
    val inputText = MutableLiveData<String>()
    val resultSource = MutableLiveData<LanguageBean>()
    val resultText = MutableLiveData<String>()
    val translateState = MutableLiveData<Int>()

    /** The source and target codes of the last translation. */
    var mag = ""

    init {
        // observeForever has no lifecycle owner, so this observer stays attached for as long as
        // inputText exists.
        inputText.observeForever { translate(it) }
    }

    private fun translate(text: String) = viewModelScope.launch {
        val target = targetLanguage.value!!
        // With Auto Detect chosen, the identified code is matched against all(): if identify
        // returns "es", the entry with code es is used; a code that no entry has gives state -1.
        val source = sourceLanguage.value!!.takeIf { it.code != LanguageBean.AUTO.code }
            ?: LanguageBean.all().find { it.code == TranslationEngine.identify(text) }
            ?: return@launch translateState.setValue(-1)
        val result = try {
            withContext(Dispatchers.Default) { TranslationEngine.translate(text, source.code, target.code) }
        } catch (e: IllegalArgumentException) {
            return@launch translateState.setValue(-2)
        }
        resultSource.value = source
        resultText.value = result
        mag = "${source.code}-${target.code}"
        translateState.value = 1
    }
}
