/*
 * Pages the detail and chapter fragments in a ViewPager and gives both the same "mangaId" argument
 * in the constructor, before the pager attaches them.
 */
package org.alroza.mangas.mangaDetail.adapters

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import org.alroza.mangas.R
import org.alroza.mangas.mangaDetail.DetailChapterList
import org.alroza.mangas.mangaDetail.DetailManga

class ViewPagerAdapter(
    private val context: Context,
    fragmentManager: FragmentManager,
    mangaId: String,
    detail: DetailManga,
    chapters: DetailChapterList
) : FragmentPagerAdapter(fragmentManager) {
    private val pages = Pages(listOf(detail, chapters))

    init {
        pages.items().forEach { it.arguments = Bundle().apply { putString("mangaId", mangaId) } }
    }

    /**
     * Exposes the page list so callers can reach these same fragment instances.
     */
    fun data() = pages

    override fun getItem(position: Int) = pages.items()[position]

    override fun getCount() = pages.items().size

    /**
     * Titles assume two pages: position 0 is the detail and any other position is the chapters.
     */
    override fun getPageTitle(position: Int): String =
        context.getString(if (position == 0) R.string.detail else R.string.chapters)

    class Pages(private val items: List<Fragment>) {
        fun items() = items
    }
}
