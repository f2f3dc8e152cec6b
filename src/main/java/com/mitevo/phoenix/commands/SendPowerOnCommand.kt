package com.mitevo.phoenix.commands

/**
 * Power on or off the camera
 *
 * @param powerOn Pass true if the camera should switch on, false if it should switch off
 */
class SendPowerOnCommand(callback: Callback<Void>? = null, powerOn: Boolean) : Command<Void>(callback, "09 CB 0C 01 %bo", "09 CB 0C 00", powerOn)
