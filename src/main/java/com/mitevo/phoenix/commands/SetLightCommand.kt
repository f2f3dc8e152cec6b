package com.mitevo.phoenix.commands

/**
 * Sets the light of the visualizer on or off
 *
 */
class SetLightCommand(lightOn: Boolean, callback: Callback<Void>? = null) :
    Command<Void>(callback, "09 41 04 01 %bo", "09 41 04 00", lightOn)
