package com.galbelix.ttranslate.ui.activity

import ads.AdSlot

// Shows the slot's native view in the language container once loading completes
internal class LanguageStateCallback(
    private val slot: AdSlot,
    private val activity: LanguageActivity
) : (Throwable?) -> Unit {
    /**
     * Runs after a failure too. The throwable is ignored, and showNative gets the current
     * lifecycle state.
     */
    override fun invoke(it: Throwable?) {
        slot.showNative(activity.lifecycle.currentState, activity.getBinding().langContainer, slot.getStyle())
    }
}
