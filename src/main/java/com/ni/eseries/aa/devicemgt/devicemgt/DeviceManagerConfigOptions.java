package com.ni.eseries.aa.devicemgt.devicemgt;

/**
 * Defines config options related to the device manager.
 */
public class DeviceManagerConfigOptions {

    private static final String EVENT_BROKER_DISABLE = "eventbroker.disable";
    /**
     * Read once, when the class loads. Boolean.getBoolean is true only for the text "true",
     * ignoring case, so setting the property later has no effect.
     */
    private static final boolean DISABLE_EVT_BROKER = Boolean.getBoolean(EVENT_BROKER_DISABLE);


    public static boolean isEventBrokerDisabled(){
        return DISABLE_EVT_BROKER;
    }

}
