package com.mitevo.phoenix.commands

import com.mitevo.phoenix.commands.window.Window
import java.math.BigInteger

/**
 * A window of the box's composer, addressed by its eight-byte app id rather than by index.
 */
class ComposerWindow(val appId: BigInteger, index: Int) : Window() {
    init {
        setIndex(index)
    }
}
