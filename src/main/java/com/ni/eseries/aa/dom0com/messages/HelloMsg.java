/*
 * Greeting message: the no-argument constructor presets name "Hello" and version "1", matching
 * FilePackagingConstants.protocolVersion, while the two-argument constructor stores whatever
 * values the caller passes, without checks.
 */
package com.ni.eseries.aa.dom0com.messages;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings(value = "URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD", justification = "Fields may not be read by routine which created the message.")
public class HelloMsg {
    public String name;
    public String version;

    public HelloMsg() {
        this.name = "Hello";
        this.version = "1";
    }

    public HelloMsg(String name, String version) {
        this.name = name;
        this.version = version;
    }


}
