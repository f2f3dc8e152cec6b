package com.mitevo.phoenix.meeting.windowhandler;

/**
 * Handler of image windows: the window's title and the common window controls.
 */
class ImageWindowHandler extends TitledWindowHandler {
}
