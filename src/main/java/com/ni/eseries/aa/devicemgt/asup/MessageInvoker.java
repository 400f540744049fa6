package com.ni.eseries.aa.devicemgt.asup;

/**
 * Interface specifying a mechanism for sending an AutoSupport bundle to a specified location.
 */
public interface MessageInvoker {

  /**
   * Sends the AutoSupport bundle to the dispatch address specified.
   *
   * @throws AsupDispatchException If the dispatch fails
   */
  default void dispatchAutoSupportBundle() throws AsupDispatchException {}

  /**
   * Gets the dispatch address of the AutoSupport implementation.
   *
   * @return The dispatch address
   */
  String getDispatchAddress();
}
