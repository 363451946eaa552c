package org.alroza.mangas.mangaDetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.alroza.mangas.R
import org.alroza.mangas.entities.MangaDatabase
import org.alroza.mangas.mangaDetail.adapters.ChapterAdapter

/** The chapters tab: the manga's chapters not marked deleted. */
class DetailChapterList : Fragment() {
    private var chapterAdapter: ChapterAdapter? = null

    fun getChapterAdapter() = chapterAdapter

    fun setLoading(loading: Boolean) {
        view?.findViewById<View>(R.id.progressBar)?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_chapter_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        chapterAdapter = ChapterAdapter()
        val list = view.findViewById<RecyclerView>(R.id.chapterList)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = chapterAdapter
        reload()
    }

    fun reload() {
        setLoading(true)
        val mangaId = arguments!!.getString("mangaId")!!
        chapterAdapter?.setChapters(MangaDatabase.getInstance().chaptersDao().getForManga(mangaId))
        setLoading(false)
    }
}
