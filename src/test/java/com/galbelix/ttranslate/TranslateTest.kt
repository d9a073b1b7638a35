/*
 * Drives the translate page of a freshly set-up MainActivity through its views and checks what the
 * user would see. Each test builds its own activity with translatePage(), types into the input,
 * clicks translate and reads back the result card, toasts, clipboard, logged events and the
 * waiting dialog. translate() returns the latest toast after a click, so it suits inputs that end
 * in a toast.
 */
package com.galbelix.ttranslate

import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.galbelix.ttranslate.databinding.FragmentTranslateBinding
import com.galbelix.ttranslate.ui.activity.MainActivity
import com.galbelix.ttranslate.ui.fragment.TranslateFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class TranslateTest : AppTest() {
    private lateinit var main: MainActivity

    /**
     * Reassigns main on every call, so waitingDialog() looks in the activity of the most recent
     * page.
     */
    private fun translatePage(): FragmentTranslateBinding {
        main = buildActivity(MainActivity::class.java).setup().get()
        return (main.supportFragmentManager.findFragmentById(R.id.translatePage) as TranslateFragment).binding
    }

    /**
     * Yields the latest toast after the click, or null if none was shown.
     */
    private fun translate(page: FragmentTranslateBinding, text: String): String? {
        page.tsInput.tsEdit.setText(text)
        page.tsInput.btnTranslate.performClick()
        idle(100)
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * A null result means no fragment tagged "translationDialog" is attached.
     */
    private fun waitingDialog() = main.supportFragmentManager.findFragmentByTag("translationDialog")

    @Test
    fun translatesDetectedTextAndCopiesIt() {
        val page = translatePage()
        // The glossary has three Spanish words here (hola, amigo, agua) and one Portuguese
        // (amigo), so Spanish is identified; each word is then replaced with its English entry and
        // the leading capital is kept, giving "Hello friend, water!".
        page.tsInput.tsEdit.setText("Hola amigo, agua!")
        page.tsInput.btnTranslate.performClick()
        waitUntil { page.tsResult.root.visibility == View.VISIBLE }
        assertEquals("Spanish", page.tsResult.tvSourceLang.text)
        assertEquals("Hola amigo, agua!", page.tsResult.tvSourceText.text)
        assertEquals("English", page.tsResult.tvTargetLang.text)
        assertEquals("Hello friend, water!", page.tsResult.tvResultText.text)
        assertEquals("", page.tsInput.tsEdit.text.toString())
        // The event names the language pair, source and target, of the translation just shown.
        assertTrue("tt_trPageTranslateTrue mag=es-en" in events())
        idle()
        assertNull(waitingDialog())
        page.tsResult.btnCopy.performClick()
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Hello friend, water!", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Text Copied", ShadowToast.getTextOfLatestToast())
        page.tsInput.tsEdit.setText("left over")
        page.tsInput.btnClear.performClick()
        assertEquals(View.GONE, page.tsResult.root.visibility)
        assertEquals("", page.tsInput.tsEdit.text.toString())
    }

    @Test
    fun inputChecksAndFailedTranslationToast() {
        val page = translatePage()
        assertEquals(main.getString(R.string.empty_input), translate(page, ""))
        assertEquals(main.getString(R.string.limited_input), translate(page, "a".repeat(1000)))
        // Neither word is in the glossary, so no language is identified and the translation fails.
        assertEquals(main.getString(R.string.translate_failed), translate(page, "zzz qqq"))
        assertNull(waitingDialog())
        assertEquals(View.GONE, page.tsResult.root.visibility)
        val connectivity = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the no_network toast is expected.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals(main.getString(R.string.no_network), translate(page, "hello"))
    }
}
