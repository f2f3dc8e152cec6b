/*
 * Requests the device's list of windows. handleResponse has the inherited parser fill a
 * WindowContainer from the reply, and convert wraps its window array as a List. Parsing failures
 * are rethrown inside a RuntimeException.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.commands.window.WindowContainer;
import com.mitevo.phoenix.utils.Communication;

import java.util.Arrays;
import java.util.List;

public class GetWindowCommand extends Command<List<Window>> {

  private static final String CMD = "08 CB BA 00";
  private static final String VALIDATION = "0C CB BA";

  public GetWindowCommand(Callback<List<Window>> callback) {
    super(callback, CMD, VALIDATION);
  }

  @Override
  public List<Window> handleResponse(Communication.Response response) {
    try {
      return convert(
          parseResponse(WindowContainer.class, response));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private List<Window> convert(WindowContainer container) {
    // Arrays.asList returns a fixed-size view backed by the array, so callers cannot add windows
    // to it or remove them.
    return Arrays.asList(container.getWindows());
  }

}
