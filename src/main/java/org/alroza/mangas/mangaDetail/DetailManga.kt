/*
 * Fragment showing one manga's name and categories, looked up by its "mangaId" argument once the
 * view exists; an unknown id leaves both fields empty.
 */
package org.alroza.mangas.mangaDetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.alroza.mangas.R
import org.alroza.mangas.entities.MangaDatabase

class DetailManga : Fragment() {
    fun setLoading(loading: Boolean) {
        view?.findViewById<View>(R.id.progressBar)?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_detail_manga, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs the query on the main thread; a missing argument throws.
        val manga = MangaDatabase.getInstance().mangaDao().get(arguments!!.getString("mangaId")!!)
        view.findViewById<TextView>(R.id.name).text = manga?.name
        view.findViewById<TextView>(R.id.categories).text = manga?.categories
        setLoading(false)
    }
}
