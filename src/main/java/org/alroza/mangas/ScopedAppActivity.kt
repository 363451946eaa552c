/*
 * Gives each activity a main-thread coroutine scope whose jobs are cancelled in onDestroy, so none
 * outlive it.
 */
package org.alroza.mangas

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class ScopedAppActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
