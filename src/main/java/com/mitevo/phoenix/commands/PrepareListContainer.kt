package com.mitevo.phoenix.commands

import java.io.Serializable

private class PrepareListContainer : WolfprotResponse(), Serializable {
    /**
     * Reading _01prepareItems before it is assigned throws UninitializedPropertyAccessException.
     */
    override val startIndex: Int
        get() = 5
    lateinit var _01prepareItems: Array<PrepareListItem>
}
