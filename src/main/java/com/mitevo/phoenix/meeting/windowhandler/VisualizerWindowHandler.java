package com.mitevo.phoenix.meeting.windowhandler;

/**
 * Handler of document camera windows: the window's title and the common window controls.
 */
class VisualizerWindowHandler extends TitledWindowHandler {
}
