/*
 * Status reply; ok holds the "success" value that status can be compared with.
 */
package com.ni.eseries.aa.dom0com.messages;

public class GenericStatus {
    public final static String ok = "success";

    public String status;
}
