package com.mitevo.phoenix.commands;

/**
 * Declaration order fixes the ordinals: JPEG 0, H264 1, H265 2.
 */
public enum VZStreamFormat {

  /**
   * JPEG format.
   */
  JPEG,

  /**
   * H264 format.
   */
  H264,

  /**
   * H265 format.
   */
  H265
}
