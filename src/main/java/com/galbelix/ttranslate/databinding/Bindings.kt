// View bindings written by hand, one per layout, as the view binding compiler would make them.
package com.galbelix.ttranslate.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.galbelix.ttranslate.R

/**
 * Binds the splash layout. Each field is looked up once in the constructor, and requireViewById
 * throws IllegalArgumentException if the layout lacks that id, so a renamed view fails at bind
 * time.
 */
class ActivityEnterBinding(private val rootView: View) : ViewBinding {
    val progressBar: ProgressBar = rootView.requireViewById(R.id.progressBar)
    val tvProgress: TextView = rootView.requireViewById(R.id.tvProgress)

    override fun getRoot() = rootView

    companion object {
        /**
         * Inflates without a parent, so the root's layout_ attributes are not applied until it is
         * set as content.
         */
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_enter, null))

        fun bind(view: View) = ActivityEnterBinding(view)
    }
}

/**
 * Binds the main layout: the two page containers that MainActivity shows one at a time, the VPN
 * state label, the connect button and the two tab buttons.
 */
class ActivityMainBinding(private val rootView: View) : ViewBinding {
    val translatePage: View = rootView.requireViewById(R.id.translatePage)
    val vpnPage: View = rootView.requireViewById(R.id.vpnPage)
    val tvVpnState: TextView = rootView.requireViewById(R.id.tvVpnState)
    val btnConnect: Button = rootView.requireViewById(R.id.btnConnect)
    val tabTranslate: Button = rootView.requireViewById(R.id.tabTranslate)
    val tabVpn: Button = rootView.requireViewById(R.id.tabVpn)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_main, null))

        fun bind(view: View) = ActivityMainBinding(view)
    }
}

/**
 * Binds the language picker: the back icon, the search box with its clear icon, a container and
 * the list of rows.
 */
class ActivityLangBinding(private val rootView: View) : ViewBinding {
    val ivBack: ImageView = rootView.requireViewById(R.id.ivBack)
    val etSearch: EditText = rootView.requireViewById(R.id.etSearch)
    val ivClear: ImageView = rootView.requireViewById(R.id.ivClear)
    val langContainer: FrameLayout = rootView.requireViewById(R.id.langContainer)
    val rvLanguage: RecyclerView = rootView.requireViewById(R.id.rvLanguage)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_lang, null))

        fun bind(view: View) = ActivityLangBinding(view)
    }
}

/**
 * The translate page is bound by delegating to three nested bindings, one for each included
 * section. Each nested binding takes the view found by that section's id, so every include must
 * keep its id in fragment_translate.
 */
class FragmentTranslateBinding(private val rootView: View) : ViewBinding {
    val tsLanguage = TsLanguageBinding.bind(rootView.requireViewById(R.id.tsLanguage))
    val tsInput = TsInputBinding.bind(rootView.requireViewById(R.id.tsInput))
    val tsResult = TsResultBinding.bind(rootView.requireViewById(R.id.tsResult))

    override fun getRoot() = rootView

    companion object {
        /**
         * attachToParent is passed through unchanged, so a fragment passes false and leaves the
         * adding of the view to the framework.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.fragment_translate, parent, attachToParent))

        fun bind(view: View) = FragmentTranslateBinding(view)
    }
}

/**
 * The ids tvSourceLang and tvTargetLang also appear in TsResultBinding. Each binding searches only
 * under its own root, so the two pairs resolve to different views.
 */
class TsLanguageBinding(private val rootView: View) : ViewBinding {
    val tvSourceLang: TextView = rootView.requireViewById(R.id.tvSourceLang)
    val tvTargetLang: TextView = rootView.requireViewById(R.id.tvTargetLang)

    override fun getRoot() = rootView

    companion object {
        fun bind(view: View) = TsLanguageBinding(view)
    }
}

/**
 * Binds the input section: the text field, the clear button and the translate button.
 */
class TsInputBinding(private val rootView: View) : ViewBinding {
    val tsEdit: EditText = rootView.requireViewById(R.id.tsEdit)
    val btnClear: Button = rootView.requireViewById(R.id.btnClear)
    val btnTranslate: Button = rootView.requireViewById(R.id.btnTranslate)

    override fun getRoot() = rootView

    companion object {
        fun bind(view: View) = TsInputBinding(view)
    }
}

/**
 * Binds the result section: the source and target language labels, both texts and the copy button.
 */
class TsResultBinding(private val rootView: View) : ViewBinding {
    val tvSourceLang: TextView = rootView.requireViewById(R.id.tvSourceLang)
    val tvSourceText: TextView = rootView.requireViewById(R.id.tvSourceText)
    val tvTargetLang: TextView = rootView.requireViewById(R.id.tvTargetLang)
    val tvResultText: TextView = rootView.requireViewById(R.id.tvResultText)
    val btnCopy: Button = rootView.requireViewById(R.id.btnCopy)

    override fun getRoot() = rootView

    companion object {
        fun bind(view: View) = TsResultBinding(view)
    }
}
