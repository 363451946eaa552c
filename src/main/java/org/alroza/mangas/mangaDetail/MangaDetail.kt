/*
 * An activity that shows one manga's details and chapter list as tabs of a view pager. onCreate
 * reads the StoredManga from the "manga" intent extra and marks both fragments as loading. It then
 * passes them, with the manga id, to ViewPagerAdapter, links the tab layout to the pager and
 * titles the toolbar with the manga's name. Back and home navigation finish the activity with a
 * slide animation.
 */
package org.alroza.mangas.mangaDetail

import android.os.Bundle
import android.view.MenuItem
import kotlinx.android.synthetic.main.activity_manga_detail2.*
import org.alroza.mangas.MangaApplication
import org.alroza.mangas.R
import org.alroza.mangas.ScopedAppActivity
import org.alroza.mangas.entities.StoredManga
import org.alroza.mangas.mangaDetail.adapters.ViewPagerAdapter

class MangaDetail : ScopedAppActivity() {
    val detail = DetailManga();
    val chapters = DetailChapterList();


    fun forceReload(){
        var crList = chapters
        // When the adapter holds any items, the item at index 1 is cast to the chapter list and
        // reloaded. The chapters field is used only when the adapter's list is empty.
        if ((viewPager.adapter as ViewPagerAdapter).data().items().size>0){
            crList =  (viewPager.adapter as ViewPagerAdapter).data().items()[1] as DetailChapterList;

        }
        crList.reload()
    }

    override fun onBackPressed() {
        // If the super call throws, the catch still finishes the activity and applies the same
        // transition.
        try {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            this.finish();
        }catch (e: Exception){
            this.finish()
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MangaApplication.setup(this, false)

        setContentView(R.layout.activity_manga_detail2)

        // Callers must put a StoredManga under "manga". A missing extra makes this cast throw.
        val manga = intent.getSerializableExtra("manga") as StoredManga

        val mangaId = manga.id
        detail.setLoading(true)
        chapters.setLoading(true);
        val adapter = ViewPagerAdapter(this, supportFragmentManager, mangaId, detail, chapters)
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)


        setSupportActionBar(toolbar);

        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setDisplayShowHomeEnabled(true);
        supportActionBar?.title = manga.name
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // while chapters are selected, the home button does not leave the screen
                if (chapters.getChapterAdapter()!=null && chapters.getChapterAdapter()!!.items().size>0)
                    // Returning false skips both onBackPressed and the super call.
                    return false
                onBackPressed();

            }

        }
        // The home path reaches this line too, after onBackPressed has already run.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
    }
}
