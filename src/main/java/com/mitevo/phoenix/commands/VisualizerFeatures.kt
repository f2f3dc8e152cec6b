package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.getBit

/**
 * Object representing the feature flags response of visualizers
 */
class VisualizerFeatures(features: ByteArray) {
    /**
     * zoom
     */
    val zoom = features.getBit(0, 7)

    /**
     * brightness
     */
    val brightness = features.getBit(0, 6)

    /**
     * mirror
     */
    val mirror = features.getBit(0, 5)

    /**
     * focus
     */
    val focus = features.getBit(0, 4)

    /**
     * autofocus
     */
    val autofocus = features.getBit(0, 3)

    /**
     * power
     */
    val power = features.getBit(0, 2)

    /**
     * light
     */
    val light = features.getBit(0, 1)

    /**
     * ext
     */
    val ext = features.getBit(0, 0)

    /**
     * text
     */
    val text = features.getBit(1, 7)

    /**
     * whitebalance
     */
    val whitebalance = features.getBit(1, 6)

    /**
     * reset
     */
    val reset = features.getBit(1, 5)

    /**
     * image
     */
    val image = features.getBit(1, 4)

    /**
     * image turn
     */
    val imageTurn = features.getBit(1, 3)

    /**
     * freeze
     */
    val freeze = features.getBit(1, 2)

    /**
     * arm
     */
    val arm = features.getBit(1, 1)

    /**
     * macro
     */
    val macro = features.getBit(1, 0)

    /**
     * preset 1
     */
    val preset1 = features.getBit(2, 7)

    /**
     * preset 2
     */
    val preset2 = features.getBit(2, 6)

    /**
     * preset 3
     */
    val preset3 = features.getBit(2, 5)

    /**
     * preset 4
     */
    val preset4 = features.getBit(2, 4)

    /**
     * preset 5
     */
    val preset5 = features.getBit(2, 3)

    /**
     * preset 6
     */
    val preset6 = features.getBit(2, 2)

    /**
     * preset 7
     */
    val preset7 = features.getBit(2, 1)

    /**
     * preset 8
     */
    val preset8 = features.getBit(2, 0)

    /**
     * preset 9
     */
    val preset9 = features.getBit(3, 7)

    /**
     * memory 1
     */
    val memory1 = features.getBit(3, 6)

    /**
     * memory 2
     */
    val memory2 = features.getBit(3, 5)

    /**
     * memory 3
     */
    val memory3 = features.getBit(3, 4)

    /**
     * memory 4
     */
    val memory4 = features.getBit(3, 3)

    /**
     * memory 5
     */
    val memory5 = features.getBit(3, 2)

    /**
     * memory 6
     */
    val memory6 = features.getBit(3, 1)

    /**
     * memory 7
     */
    val memory7 = features.getBit(3, 0)

    /**
     * memory 8
     */
    val memory8 = features.getBit(4, 7)

    /**
     * memory 9
     */
    val memory9 = features.getBit(4, 6)

    /**
     * show all
     */
    val showAll = features.getBit(4, 5)

    /**
     * menu
     */
    val menu = features.getBit(4, 4)

    /**
     * opaf
     */
    val opaf = features.getBit(4, 3)

    /**
     * snappshot
     */
    val snappshot = features.getBit(4, 2)

    /**
     * pos_neg
     */
    val posNeg = features.getBit(4, 1)

    /**
     * pos_blue
     */
    val posBlue = features.getBit(4, 0)

    /**
     * fw
     */
    val fw = features.getBit(5, 7)

    /**
     * str toggle
     */
    val strToggle = features.getBit(5, 4)

    /**
     * help
     */
    val help = features.getBit(5, 3)

    /**
     * pip
     */
    val pip = features.getBit(6, 7)

    /**
     * vz
     */
    val vz = features.getBit(6, 6)

    /**
     * mem
     */
    val mem = features.getBit(6, 5)

    /**
     * usb
     */
    val usb = features.getBit(6, 4)

    /**
     * bw
     */
    val blackWhite = features.getBit(6, 3)

    /**
     * vergence
     */
    val vergence = features.getBit(6, 2)

    /**
     * mirror center
     */
    val mirrorCenter = features.getBit(6, 1)

    /**
     * 3d
     */
    val threeD = features.getBit(6, 0)

    /**
     * mem usb nav
     */
    val memUsbNav = features.getBit(7, 7)

    /**
     * ext2
     */
    val ext2 = features.getBit(7, 6)

    /**
     * str
     */
    val str = features.getBit(7, 5)

    /**
     * video playback
     */
    val videoPb = features.getBit(7, 4)

    /**
     * opaf 9
     */
    val opaf9 = features.getBit(7, 3)
}
