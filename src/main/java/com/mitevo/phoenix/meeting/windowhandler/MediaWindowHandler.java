package com.mitevo.phoenix.meeting.windowhandler;

/**
 * Handler of audio and video windows: the window's title and the common window controls.
 */
class MediaWindowHandler extends TitledWindowHandler {
}
