package org.alroza.mangas.models

/** A search result. */
class Manga(val id: String, val name: String)
