/*
 * Holds the constants used to locate ASUPConfig.xml and converts stored integer codes into
 * schedule, delivery and dispatch enums. The schedule codes are the ones ASUPScheduler tests: 0
 * daily, 1 weekly, 2 monthly, 3 none.
 */
package com.ni.eseries.aa.devicemgt.asup;

import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportDispatchType;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportScheduleType;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ASUPUtilities {

    private static final Logger LOG = LoggerFactory.getLogger(ASUPUtilities.class);

    public static final String USER_HOME_PROPERTY = "user.home";
    public static final String DEFAULT_USER_HOME = ".";
    public static final String ARRAY_DATA_DIR_PROPERTY = "devicemgt.arraydata.dir";
    public static final String ASUP_CONFIG_FILE = "ASUPConfig.xml";

    /**
     * Any code outside 0-3 maps to UNKNOWN, including 4, which ASUPScheduler also treats as
     * unschedulable.
     */
    public static ASUPScheduleType convertScheduleType(int type) {
        LOG.debug("Type received: {}", type);
        switch (type) {
            case 0:
                return ASUPScheduleType.DAILY;
            case 1:
                return ASUPScheduleType.WEEKLY;
            case 2:
                return ASUPScheduleType.MONTHLY;
            case 3:
                return ASUPScheduleType.NONE;
            default:
                return ASUPScheduleType.UNKNOWN;
        }
    }

    /**
     * Code 0 and any unrecognized code both map to NONE, so callers cannot tell them apart.
     */
    public static ASUPMsgDeliveryType convertDeliveryType(int type) {
        LOG.debug("Type received: {}", type);
        switch (type) {
            case 0:
                return ASUPMsgDeliveryType.NONE;
            case 1:
                return ASUPMsgDeliveryType.HTTPS;
            case 2:
                return ASUPMsgDeliveryType.HTTP;
            case 3:
                return ASUPMsgDeliveryType.SMTP;
            default:
                return ASUPMsgDeliveryType.NONE;
        }
    }

    /**
     * Converts an AutoSupportScheduleType to AutoSupportDispatchType
     *
     * @param scheduleType the schedule type. Can be null
     * @return the matching dispatch type, or null if there is none
     */
    @Nullable
    public static AutoSupportDispatchType convertScheduleTypeToDispatchType(@Nullable AutoSupportScheduleType scheduleType) {
        LOG.debug("Schedule type received: {}", scheduleType);
        // Matches by numeric value rather than by name and returns the first dispatch type whose
        // value equals the schedule type's. A null input or no match yields null, which the
        // scheduled task treats as an error.
        if (scheduleType != null) {
            for (AutoSupportDispatchType dispatchType : AutoSupportDispatchType.values()) {
                if (dispatchType.getValue() == scheduleType.getValue()) {
                    return dispatchType;
                }
            }
        }
        return null;
    }
}
