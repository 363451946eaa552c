/*
 * Keeps the running Application in a companion field so code without an Activity can still get a
 * Context. context() throws until onCreate has set that field. setup() applies the language stored
 * in settings to one activity.
 */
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

        /** Applies the stored language; call it before the activity makes its views. */
        fun setup(activity: Activity, recreate: Boolean) {
            // With no stored language the configuration is left alone, but recreate still restarts
            // the activity.
            MangaDatabase.getInstance().settingsDao().getLanguage()?.let {
                val config = Configuration(activity.resources.configuration)
                config.setLocale(Locale(it))
                activity.resources.updateConfiguration(config, activity.resources.displayMetrics)
            }
            if (recreate) activity.recreate()
        }
    }
}
