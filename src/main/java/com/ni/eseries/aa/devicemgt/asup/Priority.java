package com.ni.eseries.aa.devicemgt.asup;

import java.util.Comparator;

/**
 * Collection priority levels, from lowest to highest.
 */
enum Priority implements Comparable<Priority> {

  /* Lowest priority */
  lowest(0),

  /* Low priority */
  low(1),

  /* Medium priority */
  medium(2),

  /* High priority */
  high(3),

  /* Highest priority */
  highest(4);

  /**
   * Comparator that gives a higher priority value higher precedence, i.e. Priority.highest is
   * deemed less than Priority.low for sort order.
   */
  public static final Comparator<Priority> COMPARATOR =
      Comparator.comparingInt(Priority::getNumericalPriority).reversed();

  /**
   * Declared values rise from 0 to 4 in declaration order.
   */
  private final int priority;

  /**
   * With COMPARATOR, sorting low, highest, medium gives highest, medium, low.
   */
  Priority(int priority) {
    this.priority = priority;
  }
  
  /**
   * Gets the priority numerically.
   *
   * @return the priority number
   */
  public int getNumericalPriority() {
    return priority;
  }
}
