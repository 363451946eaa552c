package org.alroza.mangas.mangaDetail.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.alroza.mangas.R
import org.alroza.mangas.entities.StoredChapter

/** The chapter rows; a long press selects or unselects one. */
class ChapterAdapter : RecyclerView.Adapter<ChapterAdapter.Holder>() {
    private var chapters = listOf<StoredChapter>()
    private val selected = ArrayList<StoredChapter>()

    /** The selected chapters. */
    fun items(): List<StoredChapter> = selected

    fun setChapters(chapters: List<StoredChapter>) {
        this.chapters = chapters
        selected.retainAll(chapters)
        notifyDataSetChanged()
    }

    override fun getItemCount() = chapters.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val chapter = chapters[position]
        val row = holder.itemView as TextView
        row.text = chapter.name
        row.setBackgroundResource(if (chapter in selected) R.color.selected else 0)
        row.setOnLongClickListener {
            if (!selected.remove(chapter)) selected.add(chapter)
            notifyItemChanged(position)
            true
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
