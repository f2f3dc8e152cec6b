/*
 * Asks the device for its waiting room and turns the reply into a WaitingRoom object, or null when
 * there is none. handleResponse has the inherited parseResponse fill a Data block from the reply.
 * Data reports a start index of 6 to that parser. convert then takes the block's text field and
 * hands it to Gson as JSON. Any exception raised while parsing or converting is rethrown wrapped
 * in a RuntimeException, so callers see no checked exception.
 */
package com.mitevo.phoenix.commands;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.mitevo.phoenix.utils.Communication;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class GetWaitingRoomCommand extends Command<GetWaitingRoomCommand.WaitingRoom> {

  private static final String CMD = "08 CD 2C 00";
  private static final String VALIDATION = "0A 01 CD 2C";

  private final Gson gson = new Gson();

  public GetWaitingRoomCommand() {
    super(null, CMD, VALIDATION);
  }

  @Override
  public WaitingRoom handleResponse(Communication.Response response) {
    try {
      return convert(
          parseResponse(Data.class, response));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private WaitingRoom convert(Data data) {
    String text = Data.getText(data);
    // A missing text field is treated as empty text, so it also ends in a null result.
    if (text == null) {
      text = "";
    }
    // Empty text, an empty JSON array and an empty JSON object all mean no waiting room. Any other
    // text must be JSON that Gson can map onto WaitingRoom, or Gson throws.
    if (!TextUtils.isEmpty(text) && !TextUtils.equals("[]", text) && !TextUtils.equals("{}", text)) {
      return gson.fromJson(text, WaitingRoom.class);
    } else {
      return null;
    }
  }

  public static class Data extends WolfprotResponse {

    private String _01text;

    static String getText(Data data) {
      return data._01text;
    }

    @Override
    public int getStartIndex() {
      return 6;
    }

  }

  public static class WaitingRoom implements Serializable {

    /**
     * Gson fills this and participants by matching field names to the JSON keys, so renaming
     * either field breaks parsing.
     */
    private String waitingroom;

    private List<Participant> participants;

    public List<Participant> getParticipants() {
      return participants;
    }

    public String getWaitingroom() {
      return waitingroom;
    }

    @Override
    public String toString() {
      return "WaitingRoom{" +
          "waitingroom='" + waitingroom + '\'' +
          ", participants=" + participants +
          '}';
    }

    public static class Participant implements Serializable {

      private String name;

      private String id;

      @Override
      public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Participant that = (Participant) o;
        return Objects.equals(name, that.name) && Objects.equals(id, that.id);
      }

      @Override
      public int hashCode() {
        return Objects.hash(name, id);
      }

      public String getId() {
        return id;
      }

      public String getName() {
        return name;
      }

      @Override
      public String toString() {
        return name;
      }
    }

  }
}
