package com.mitevo.phoenix.commands

/**
 * Powers the visualizer off or on
 *
 * @param powerOn Pass true if it should turn itself on and pass false if it should turn itself off
 */
class SetPowerOnOffCommand(callback: Callback<Void>? = null, powerOn: Boolean) :
    Command<Void>(callback, "09 CB 0C 01 %b", "09 CB 0C 00", if (powerOn) 1 else 0)
