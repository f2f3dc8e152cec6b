package com.mitevo.phoenix.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import com.mitevo.phoenix.utils.isTablet

/**
 * A list in columns (two on a tablet); the section headers of DeviceListAdapter (view type 2)
 * span the whole row.
 */
class RecyclerView(context: Context, attrs: AttributeSet?) : androidx.recyclerview.widget.RecyclerView(context, attrs) {
    val columnCount = if (context.isTablet) 2 else 1

    init {
        layoutManager = GridLayoutManager(context, columnCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) = if (adapter?.getItemViewType(position) == 2) columnCount else 1
            }
        }
    }
}
