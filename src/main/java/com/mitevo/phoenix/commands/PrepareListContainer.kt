package com.mitevo.phoenix.commands

import java.io.Serializable

internal class PrepareListContainer : WolfprotResponse(), Serializable {
    /**
     * Reading _01prepareItems before it is assigned throws UninitializedPropertyAccessException.
     */
    override fun getStartIndex(): Int = 5
    lateinit var _01prepareItems: Array<PrepareListItem>
}
