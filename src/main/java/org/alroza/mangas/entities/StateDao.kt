package org.alroza.mangas.entities

import androidx.room.Dao

@Dao
abstract class StateDao
