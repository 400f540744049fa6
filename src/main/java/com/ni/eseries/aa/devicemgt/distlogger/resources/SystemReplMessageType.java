/*
 * Holds the single message kind PROXY_REPL_LOG for tagging log entries.
 */
package com.ni.eseries.aa.devicemgt.distlogger.resources;

public enum SystemReplMessageType {
  PROXY_REPL_LOG
}
