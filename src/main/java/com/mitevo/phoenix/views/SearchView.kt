package com.mitevo.phoenix.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import resources.Dimens
import resources.Drawables
import com.mitevo.phoenix.utils.hideSoftKeyboardEditText
import com.mitevo.phoenix.utils.onRightDrawableClicked
import com.mitevo.phoenix.utils.showKeyboard

/**
 * A search bar that pops up with an animation. It displays a magnifier drawable at the right that
 * when pressed starts the search bar appearing animation and vice versa.
 */
class SearchView(
    context: Context,
    attrs: AttributeSet?
) : AppCompatEditText(context, attrs) {

    /**
     * Kept trimmed by SearchTextWatcher, so whitespace-only input counts as empty.
     */
    var textFilter = ""

    // Reference to the size animation of search bar
    private var searchAnimator: Animator? = null

    init {

        val dimensionPixelSize = resources.getDimensionPixelSize(Dimens.searchBarWidth)
        // Use tags to propagate the status of the search bar expansion to onFocusChange listener
        val isSearchBarExpanded: () -> Boolean = { tag == true }
        val setSearchBarExpanded: (Boolean) -> Unit = { expanded -> tag = expanded }

        // Click listener for the magnifier drawable of the search bar
        val rightDrawableClickListener: () -> Unit = {
            // If user is typing, discard search text
            if (textFilter.isNotEmpty()) {
                // Clearing the text empties textFilter through the watcher, so the next click
                // toggles the bar instead.
                text?.clear()
            }
            // If no search text has been typed, then animate the search bar in or out
            else if (isSearchBarExpanded()) {
                // Close the search bar animating from [dimensionPixelSize] down to the width of the right drawable area
                setSearchBarExpanded(false)
                // Cancelling first stops a running animation from writing width alongside the new
                // one.
                searchAnimator?.cancel()
                this@SearchView.hideSoftKeyboardEditText()
                clearFocus()
                hint = null
                // The collapsed width is the right padding, including the drawable, plus half the
                // left padding. For example, 60 + 16 / 2 = 68 px.
                searchAnimator = ValueAnimator.ofInt(dimensionPixelSize, this.totalPaddingRight + paddingLeft / 2)
                    .setDuration(500)
                    .apply {
                        // The width is reassigned on every animation frame.
                        addUpdateListener { value -> this@SearchView.width = value.animatedValue as Int }
                        // Only the closing animation puts the magnifier back on the right, once it
                        // ends.
                        addListener(SearchBarEndListener(this@SearchView))
                        start()
                    }
            } else {
                // Open the search bar animating from the width of the right drawable area to [dimensionPixelSize]
                setSearchBarExpanded(true)
                searchAnimator?.cancel()
                searchAnimator = ValueAnimator.ofInt(this.totalPaddingRight + paddingLeft / 2 , dimensionPixelSize)
                    .setDuration(500)
                    .apply {
                        addUpdateListener { value -> this@SearchView.width = value.animatedValue as Int }
                        start()
                    }
                requestFocus()
                this@SearchView.showKeyboard()
                // The close drawable is shown at once, while the bar is still widening.
                hint = resources.getString(android.R.string.search_go)

                setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    Drawables.close,
                    0
                )
            }
        }

        // TODO close search bar when losing focus
        setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && isSearchBarExpanded()) {
                setCompoundDrawablesWithIntrinsicBounds(
                    Drawables.search,
                    0,
                    0,
                    0
                )
                // While expanded and unfocused there is no right drawable, so right clicks do
                // nothing.
                onRightDrawableClicked { }
            } else {
                // On gaining focus while expanded, the magnifier stays on the left and the close
                // drawable returns.
                if (isSearchBarExpanded()) {
                    setCompoundDrawablesWithIntrinsicBounds(
                        Drawables.search,
                        0,
                        Drawables.close,
                        0
                    )
                }
                // Clicks on the right drawable work again in every state except expanded and
                // unfocused.
                onRightDrawableClicked { rightDrawableClickListener() }
            }
        }

        // Attach click listener to the search bar magnifier drawable
        onRightDrawableClicked { rightDrawableClickListener() }

        // Listen to any click on the Done button of the virtual keyboard
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideSoftKeyboardEditText()
                clearFocus()
                // Returning true consumes the Done action.
                true
            } else {
                false
            }
        }

        // Listen to any text change in the search bar
        addTextChangedListener(SearchTextWatcher(this@SearchView))
    }

    /**
     * Restore the magnifier search drawable to the end of the search bar when the search bar
     * animation has ended
     */
    private class SearchBarEndListener(private val view: SearchView) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            view.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                Drawables.search,
                0
            )
        }

    }

}
