/*
 * One fragment lists a manga's chapters from Room; its adapter keeps a long-press selection that
 * survives reloads for chapters that are unchanged. The fragment reads the manga id from its
 * "mangaId" argument, so that argument must be set before the view is created. reload() can be
 * called again to refresh the rows from the database.
 */
package org.alroza.mangas.mangaDetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.alroza.mangas.R
import org.alroza.mangas.entities.MangaDatabase
import org.alroza.mangas.entities.StoredChapter

class DetailChapterList : Fragment() {
    /**
     * Created with the fragment rather than its view, so the selection and the adapter handed to
     * callers outlast view recreation.
     */
    private val chapterAdapter = ChapterAdapter()

    fun getChapterAdapter(): ChapterAdapter? = chapterAdapter

    fun setLoading(loading: Boolean) {
        // Does nothing while the fragment has no view.
        view?.findViewById<View>(R.id.progressBar)?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_chapter_list, container, false)
        val list = view.findViewById<RecyclerView>(R.id.chapterList)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = chapterAdapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = reload()

    fun reload() {
        setLoading(true)
        // The query runs on the calling thread, and a missing "mangaId" argument throws here.
        chapterAdapter.setChapters(MangaDatabase.getInstance().chaptersDao().getForManga(arguments!!.getString("mangaId")!!))
        setLoading(false)
    }
}

/** The chapter rows; a long press selects or unselects one, and items() gives the selected. */
class ChapterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var chapters = listOf<StoredChapter>()
    /**
     * Membership uses equals, and StoredChapter is a data class, so a reloaded row with identical
     * fields counts as the same selected chapter.
     */
    private val selected = ArrayList<StoredChapter>()

    fun items(): List<StoredChapter> = selected

    fun setChapters(chapters: List<StoredChapter>) {
        this.chapters = chapters
        // Drops a selected chapter that is gone or has any changed field, because equality covers
        // every field.
        selected.retainAll(chapters)
        notifyDataSetChanged()
    }

    override fun getItemCount() = chapters.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chapter = chapters[position]
        val row = holder.itemView as TextView
        row.text = chapter.name
        // Resource 0 clears the background, so a recycled row loses a highlight left from another
        // chapter.
        row.setBackgroundResource(if (chapter in selected) R.color.selected else 0)
        row.setOnLongClickListener {
            // remove returns false when the chapter was not selected, so each press toggles the
            // selection.
            if (!selected.remove(chapter)) selected.add(chapter)
            notifyItemChanged(position)
            true
        }
    }
}
