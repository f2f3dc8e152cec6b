/*
 * Starts a private window at a window index, with a window type, a resource URL, a header flag and
 * cookies. The two shorter constructors feed into the index-based one, and the first of them
 * passes null cookies. The template is filled in this order: index, type ordinal, URL, header flag
 * as 1 or 0, cookies, then a trailing 0.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;

public class PrivateWindowStart extends Command<Void> {

  private static final String CMD_WINDOW_START_PRIVATE = "0B 01 CD 28 %pc4 %b %b %s2 %b %s2 %b";
  private static final String VALIDATION = "09 CD 28 00";

  /**
   * Sent whenever cookies are null, so the device always gets a JSON object with an empty cookies
   * array.
   */
  private static final String EMPTY_COOKIES = "{ \"cookies\": [] }";


  public PrivateWindowStart(
      Callback<Void> callback, Window window, Window.TYPE type, String resourceUrl, boolean hasHeader) {
    this(callback, window, type, resourceUrl, hasHeader, null);
  }

  public PrivateWindowStart(Callback<Void> callback, Window window, Window.TYPE type, String resourceUrl, boolean hasHeader, String cookies) {
    this(callback, (int) window.getIndex(), type, resourceUrl, hasHeader, cookies);
  }


  public PrivateWindowStart(Callback<Void> callback, int windowIndex, Window.TYPE type, String resourceUrl, boolean hasHeader, String cookies) {
    super(callback, CMD_WINDOW_START_PRIVATE, VALIDATION, windowIndex, type.ordinal(), resourceUrl, (hasHeader?1:0), cookies != null ? cookies : EMPTY_COOKIES, 0);
  }

}
