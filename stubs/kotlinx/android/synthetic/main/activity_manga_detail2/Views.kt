// Stand-in for the synthetic views of kotlin-android-extensions, whose plugin can't run here.
package kotlinx.android.synthetic.main.activity_manga_detail2

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.alroza.mangas.R

/**
 * Looks the view up on every access, while the plugin's properties cache views per activity.
 */
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
