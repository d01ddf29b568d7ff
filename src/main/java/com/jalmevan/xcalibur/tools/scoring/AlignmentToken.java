package com.jalmevan.xcalibur.tools.scoring;

/**
 * One step of a reference/hypothesis alignment: the reference words and the hypothesis words it
 * pairs, and what kind of step it is.
 */
public class AlignmentToken {
  /**
   * The kind of step decides how many reference and hypothesis words a token pairs.
   */
  public enum TokenType {
    /** equal words */
    COR,
    /** one word replaced by another */
    SUB,
    /** a hypothesis word with no reference word */
    INS,
    /** a reference word with no hypothesis word */
    DEL,
    /** several reference words recognised as one */
    MERGE,
    /** one reference word recognised as several */
    SPLIT
  }

  private final TokenType type_;
  private final String[] ref_;
  private final String[] hypo_;

  /**
   * Keeps ref and hypo as given, without copying; the getters return the same arrays, so changing
   * them changes the token.
   */
  public AlignmentToken(TokenType type, String[] ref, String[] hypo) {
    type_ = type;
    ref_ = ref;
    hypo_ = hypo;
  }

  public String[] getHypo() {
    return hypo_;
  }

  public String[] getRef() {
    return ref_;
  }

  public TokenType getTokenType() {
    return type_;
  }
}
