package com.galbelix.ttranslate.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel() {
    /** The page shown by MainActivity: 0 translate, 1 VPN. */
    val pageIndex = MutableLiveData<Int>()
}
