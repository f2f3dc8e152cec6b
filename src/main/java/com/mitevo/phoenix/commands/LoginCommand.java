/*
 * Logs in to the device at a chosen access level. The first constructor sends the level's ordinal,
 * a password and a PIN through the %b and two %s1 slots. The second constructor sends the level
 * and a single PIN byte through a fixed-layout template. Both constructors record the level in a
 * LoginData held by the command, and the first also records the password and PIN, so the getters
 * report what was sent. After the byte constructor, getPassword and getPin return null.
 */
package com.mitevo.phoenix.commands;

import java.io.Serializable;
import java.util.Objects;

public class LoginCommand extends Command<Void> {

  private static final String CMD = "09 CB 42 %pc1 %b %s1 %s1";
  private static final String CMD_PIN_BYTE = "09 CB 42 04 %b 00 01 %b";
  private static final String VALIDATION = "09 CB 42 00";

  /**
   * The ordinal of the level is what goes on the wire, so the constants must keep their order;
   * UNUSED holds ordinal 0 and USER goes out as 1.
   */
  public enum LEVEL {
    UNUSED,
    USER,
    ADMIN,
    ANNOTATION,
    VIEWER
  }

  public static class LoginData implements Serializable {

    private String password;

    public String getPassword() {
      return password;
    }

    private String pin;

    public String getPin() {
      return pin;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      LoginData loginData = (LoginData) o;
      // Two LoginData are equal when password, PIN and level all match, and fields that are both
      // null count as equal.
      return Objects.equals(password, loginData.password)
          && Objects.equals(pin, loginData.pin)
          && level == loginData.level;
    }

    @Override
    public int hashCode() {
      return Objects.hash(password, pin, level);
    }

    private LEVEL level;

    public LEVEL getLevel() {
      return level;
    }

    static LEVEL getLevel2(LoginData data) {
      return data.level;
    }

    static String getPassword2(LoginData data) {
      return data.password;
    }

    static String getPin2(LoginData data) {
      return data.pin;
    }

    static void setLevel(LoginData data, LEVEL level) {
      data.level = level;
    }

    static void setPassword(LoginData data, String password) {
      data.password = password;
    }

    static void setPin(LoginData data, String pin) {
      data.pin = pin;
    }
  }

  private LoginData loginData = new LoginData();

  public LoginCommand(Callback<Void> callback, LEVEL level, String password, String pin) {
    super(callback, CMD, VALIDATION, level.ordinal(), password, pin);
    LoginData.setLevel(loginData, level);
    LoginData.setPassword(loginData, password);
    LoginData.setPin(loginData, pin);
  }

  public LoginCommand(LEVEL level, int pinByte) {
    super(null, CMD_PIN_BYTE, VALIDATION, level.ordinal(), pinByte);
    LoginData.setLevel(loginData, level);
  }

  public LEVEL getLevel() {
    return LoginData.getLevel2(loginData);
  }

  public String getPassword() {
    return LoginData.getPassword2(loginData);
  }

  public String getPin() {
    return LoginData.getPin2(loginData);
  }

  public LoginData getLoginData() {
    return loginData;
  }

}
