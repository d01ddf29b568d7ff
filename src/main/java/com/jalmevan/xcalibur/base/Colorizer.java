package com.jalmevan.xcalibur.base;

/**
 * Colours text for a terminal with ANSI escape sequences.
 */
public class Colorizer {
  public enum Color {
    /**
     * These are ANSI foreground colour codes.
     */
    Red(31), Magenta(35), Blue(34);

    private final int code_;

    Color(int code) {
      code_ = code;
    }
  }

  /**
   * The text in the given colour; a null colour leaves it as it is.
   */
  public String colorize(String text, Color color) {
    if (color == null)
      return text;
    // \033[0m resets the terminal attributes after the text so the colour does not run on.
    return "\033[" + color.code_ + "m" + text + "\033[0m";
  }
}
