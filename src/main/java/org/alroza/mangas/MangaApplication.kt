package org.alroza.mangas

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import org.alroza.mangas.entities.MangaDatabase
import java.util.Locale

class MangaApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private var instance: MangaApplication? = null

        fun context(): Context = instance!!.applicationContext

        /**
         * Applies the language stored under h_language to the activity, so call it before its
         * views are made; with recreate the activity is made anew in that language.
         */
        fun setup(activity: Activity, recreate: Boolean) {
            MangaDatabase.getInstance().settingsDao().getLanguage()?.let {
                val config = Configuration(activity.resources.configuration)
                config.setLocale(Locale(it))
                activity.resources.updateConfiguration(config, activity.resources.displayMetrics)
            }
            if (recreate) activity.recreate()
        }
    }
}
