package com.jalmevan.xcalibur.tools;

/**
 * The cost of an alignment, summed along its steps and compared to choose the best one.
 */
public interface MultiSequenceAlignmentCost<C> extends Comparable<C> {
  /** Adds x to this cost in place. */
  void accu(C x);

  /** A new cost: this plus x. */
  C add(C x);

  /** Makes this cost equal to x. */
  void set(C x);

  /**
   * Each zero cost must be new, because accu and set change a cost in place and would alter a
   * shared one.
   */
  interface Factory<C> {
    /** A new zero cost on each call; callers accumulate into it. */
    C getZeroCost();
  }
}
