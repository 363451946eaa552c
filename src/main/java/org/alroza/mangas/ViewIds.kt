package org.alroza.mangas

/** Ids of the views of a search result row (layout item_search_manga). */
object ViewIds {
    val loadingSpinner = R.id.loadingSpinner
    val btnAdd = R.id.btnAdd
}
