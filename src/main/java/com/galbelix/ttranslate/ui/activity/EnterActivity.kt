/*
 * Launch screen that starts the view model's loading in initData and mirrors its progress in a bar
 * and a moving percentage label. When an update reports enter, the loading ad slot is shown. Its
 * callback then finishes the screen, opening MainActivity first only on a cold start.
 */
package com.galbelix.ttranslate.ui.activity

import ads.AdSlot
import android.content.Intent
import androidx.activity.viewModels
import com.galbelix.ttranslate.databinding.ActivityEnterBinding
import com.galbelix.ttranslate.viewmodel.LaunchViewModel
import app.manager.ActivityLifeManager
import util.DimenUtils

class EnterActivity: BaseActivity<ActivityEnterBinding>() {

    private val launchViewModel: LaunchViewModel by viewModels()

    private val enterBinding: ActivityEnterBinding by lazy {
        ActivityEnterBinding.inflate(layoutInflater)
    }

    override fun getBinding(): ActivityEnterBinding = enterBinding
    private fun getViewModel(): LaunchViewModel = launchViewModel

    override fun initView() {}

    // Back is disabled on this screen
    override fun onBackPressed() {}

    private fun showLoadingThenEnter() = AdSlot.LoadingI.show(this) {
        if (ActivityLifeManager.coldStart) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun initData() = getViewModel().startLoading()

    override fun observeData() {
        getViewModel().getProgress().observe(this) { (progress, enter) ->
            enterBinding.progressBar.setProgress(progress)
            // Percentage of a progress that runs up to 160
            enterBinding.tvProgress.text = "${(progress.toFloat() / 160f * 100).toInt()}%"
            // The label is shifted right by the progress value converted from dp to pixels.
            enterBinding.tvProgress.translationX = DimenUtils.dpToPx(progress)
            if (enter) showLoadingThenEnter()
        }
    }

}
