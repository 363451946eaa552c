package org.alroza.mangas

object ViewIds {
    val loadingSpinner = R.id.loadingSpinner
    val btnAdd = R.id.btnAdd
}
