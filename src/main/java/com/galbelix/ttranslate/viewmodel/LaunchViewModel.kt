package com.galbelix.ttranslate.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LaunchViewModel : ViewModel() {
    private val progress = MutableLiveData<Pair<Int, Boolean>>()

    /** The progress from 0 to 160, and whether the splash may enter, which is true at 160 only. */
    fun getProgress(): LiveData<Pair<Int, Boolean>> = progress

    fun startLoading() {
        viewModelScope.launch {
            for (step in 0..160) {
                progress.value = step to (step == 160)
                delay(10)
            }
        }
    }
}
