/*
 * Checks the language picker opened from the translate page: the request it sends, the rows it
 * lists and marks as selected, search filtering and clearing, and how a pick comes back and is
 * kept. Rows are read from the RecyclerView's children after idling, so each check sees the list
 * as it is currently laid out.
 */
package com.galbelix.ttranslate

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.galbelix.ttranslate.bean.LanguageBean
import com.galbelix.ttranslate.ui.activity.LanguageActivity
import com.galbelix.ttranslate.ui.activity.MainActivity
import com.galbelix.ttranslate.ui.fragment.TranslateFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import util.LanguageStore

class LanguageTest : AppTest() {
    /**
     * Finds the fragment placed at translatePage, then its language bar binding.
     */
    private fun translatePage(main: MainActivity) =
        (main.supportFragmentManager.findFragmentById(R.id.translatePage) as TranslateFragment).binding.tsLanguage

    /**
     * Idles first so a filter change is laid out; each row's root is taken to be a TextView.
     */
    private fun rows(picker: LanguageActivity): List<TextView> {
        idle()
        val list = picker.getBinding().rvLanguage
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    @Test
    fun pickedSourceShowsAndIsKeptForNextStart() {
        val main = buildActivity(MainActivity::class.java).setup().get()
        translatePage(main).tvSourceLang.performClick()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        // Tapping the source label sends option 0.
        assertEquals(0, request.getIntExtra("option", -1))
        val picker = buildActivity(LanguageActivity::class.java, request).setup().get()
        // The source list begins with Auto Detect, followed by the first resource entry, English.
        assertEquals(listOf("Auto Detect", "English"), rows(picker).take(2).map { it.text })
        // The current source, Auto Detect, is the row marked as selected.
        assertTrue(rows(picker)[0].isSelected)
        // "span" matches only Spanish by case-insensitive substring, so single finds exactly one
        // row.
        picker.getBinding().etSearch.setText("span")
        rows(picker).single().performClick()
        val result = shadowOf(picker).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertTrue(picker.isFinishing)
        // Delivers the picker's result to MainActivity the way the system would.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result)
        assertEquals("Spanish", translatePage(main).tvSourceLang.text)
        assertEquals("Spanish", LanguageStore.getSource())
        // A new MainActivity gets Spanish from the saved name in LanguageStore.
        val next = buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Spanish", translatePage(next).tvSourceLang.text)
    }

    @Test
    fun targetPickerHasNoAutoDetectAndSearchClears() {
        val main = buildActivity(MainActivity::class.java).setup().get()
        translatePage(main).tvTargetLang.performClick()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val picker = buildActivity(LanguageActivity::class.java, request).setup().get()
        // The target list is exactly the resource list, with no Auto Detect row.
        assertEquals(LanguageBean.all().map { it.name }, rows(picker).map { it.text })
        // English, the default target, is the first row and is marked as selected.
        assertTrue(rows(picker)[0].isSelected)
        picker.getBinding().etSearch.setText("ITA")
        assertEquals(listOf("Italian"), rows(picker).map { it.text })
        // A whitespace-only search shows the whole list, six entries.
        picker.getBinding().etSearch.setText("  ")
        assertEquals(6, rows(picker).size)
        picker.getBinding().etSearch.setText("xyz")
        assertEquals(0, rows(picker).size)
        // The clear icon brings back all rows, and langContainer is expected to hold no views.
        picker.getBinding().ivClear.performClick()
        assertEquals(6, rows(picker).size)
        assertEquals(0, picker.getBinding().langContainer.childCount)
        picker.onBackPressed()
        assertTrue(picker.isFinishing)
        assertTrue("tt_trRetu" in events())
    }
}
