package androidx.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle

/**
 * Controls a [SavedStateRegistry] on behalf of its [SavedStateRegistryOwner].
 *
 * Instance of this class should be created with [create].
 */
public class SavedStateRegistryController private constructor(
    private val owner: SavedStateRegistryOwner
) {

    /**
     * The registry is created with the controller, and this same instance is exposed for its whole
     * life.
     */
    public val savedStateRegistry: SavedStateRegistry = SavedStateRegistry()

    /**
     * Set once attach has run, so performRestore attaches only when performAttach was not already
     * called.
     */
    private var attached = false

    /**
     * Attaches the [SavedStateRegistry] to the owner's lifecycle.
     * Must be called while that lifecycle is still [Lifecycle.State.INITIALIZED],
     * otherwise an [IllegalStateException] is thrown.
     */
    public fun performAttach() {
        val lifecycle = owner.lifecycle
        // Attaching is only allowed before the owner's lifecycle has moved past INITIALIZED.
        check(lifecycle.currentState === Lifecycle.State.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }
        lifecycle.addObserver(Recreator(owner))
        savedStateRegistry.performAttach(lifecycle)
        attached = true
    }

    /**
     * Attaches first if that has not happened yet, then restores previously saved state.
     * Must be called before the owner's lifecycle is at least
     * [androidx.lifecycle.Lifecycle.State.STARTED].
     */
    public fun performRestore(savedState: Bundle?) {
        // An owner that was never attached gets attached here. This throws if its lifecycle has
        // already left INITIALIZED.
        if (!attached) {
            performAttach()
        }
        val lifecycle = owner.lifecycle
        // CREATED is still accepted, while STARTED and RESUMED are rejected.
        check(
            !lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        ) {
            "performRestore cannot be called when owner is ${lifecycle.currentState}"
        }
        savedStateRegistry.performRestore(savedState)
    }

    /**
     * Saves the registry's state into [outBundle].
     */
    public fun performSave(outBundle: Bundle) {
        savedStateRegistry.performSave(outBundle)
    }

    public companion object {
        /**
         * Creates a new instance of [SavedStateRegistryController] for a given
         * [SavedStateRegistryOwner].
         */
        @JvmStatic
        public fun create(owner: SavedStateRegistryOwner): SavedStateRegistryController {
            return SavedStateRegistryController(owner)
        }
    }
}
