/*
 * Gives every item half of space on each side, so neighbours end up space apart; for example,
 * space 9 gives 4 px per side and 8 px between items.
 */
package com.cytaria.step.quick.ui.weather.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves [space] px around each item. */
class SpaceDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space / 2, space / 2, space / 2, space / 2)
    }
}
