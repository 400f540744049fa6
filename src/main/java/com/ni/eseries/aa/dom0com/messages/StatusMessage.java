/*
 * Status report with no constructor, so every field starts null; statusIndicator and type accept
 * only the listed enum constants.
 */
package com.ni.eseries.aa.dom0com.messages;

public class StatusMessage {

    public String name;
    public String time;
    public StatusIndicatorEnum statusIndicator;
    public TypeEnum type;
    public String imageName;
    public Integer statusDiscriminator;

    public enum StatusIndicatorEnum {
        initiate, transfer_success, transfer_failed, cancel_operatin, corrupt_file
    }


    public enum TypeEnum {
        type_package, type_image
    }
}
