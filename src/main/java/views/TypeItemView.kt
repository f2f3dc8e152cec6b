package views

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mitevo.phoenix.viewmodels.TypeViewModel.TypeData

/**
 * One entry of the type list: icon and title, selected while its type is. In the vertical list it
 * also shows whether it is open.
 */
@SuppressLint("ViewConstructor")
class TypeItemView(context: Context, typeData: TypeData, onClick: (TypeData) -> Unit) : LinearLayout(context) {
    var typeData = typeData
        private set
    private val icon = ImageView(context)
    private val title = TextView(context)
    private val state = TextView(context)
    private var showingState = false

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(icon)
        addView(title)
        addView(state)
        setOnClickListener { onClick(this.typeData) }
        setType(typeData)
    }

    fun setType(typeData: TypeData) {
        this.typeData = typeData
        icon.setImageResource(typeData.typeInstance.iconRes)
        title.text = typeData.typeInstance.title
        isSelected = typeData.isSelected
        state.text = if (typeData.isSelected) "\u25be" else "\u25b8"
        state.visibility = if (showingState) VISIBLE else GONE
    }

    /** [cntr] centres the entry's content. */
    fun showState(show: Boolean, cntr: Boolean = false) {
        showingState = show
        gravity = if (cntr) Gravity.CENTER else Gravity.CENTER_VERTICAL or Gravity.START
        setType(typeData)
    }
}
