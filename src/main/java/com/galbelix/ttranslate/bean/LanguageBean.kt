/*
 * A language is a display name plus a code, and it is parcelable so it can travel in intents. The
 * full list is read from a string array resource. A lookup by name also checks the Auto Detect
 * entry, ahead of that list.
 */
package com.galbelix.ttranslate.bean

import android.os.Parcel
import android.os.Parcelable
import com.galbelix.ttranslate.App
import com.galbelix.ttranslate.R

class LanguageBean(val name: String, val code: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(code)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LanguageBean> {
            // Reads in the order writeToParcel wrote, name then code; the !! throws if either
            // string is null.
            override fun createFromParcel(source: Parcel) = LanguageBean(source.readString()!!, source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<LanguageBean>(size)
        }

        val AUTO = LanguageBean("Auto Detect", "auto")

        /** The languages of R.array.languages, whose items are "name:code". */
        fun all() = App.application.resources.getStringArray(R.array.languages)
            .map { LanguageBean(it.substringBefore(':'), it.substringAfter(':')) }

        /**
         * Matches on name only, so a null or unknown name gives null.
         */
        fun find(name: String?) = (listOf(AUTO) + all()).find { it.name == name }
    }
}
