/*
 * Contract for per-device alert settings keyed by a device reference string, plus a test email for
 * that device. It also covers one device-independent syslog configuration that can be read,
 * replaced and tested with a message. Both setters return a configuration object.
 */
package com.ni.eseries.aa.servicemanager.serviceInterfaces;

import com.ni.eseries.aa.restapi.beans.AlertSyslogConfiguration;
import com.ni.eseries.aa.restapi.beans.AlertSyslogResponse;
import com.ni.eseries.aa.restapi.beans.DeviceAlertConfiguration;
import com.ni.eseries.aa.restapi.beans.DeviceAlertTestResponse;
import com.ni.eseries.aa.servicemanager.Service;

public interface DeviceAlertService extends Service {

    DeviceAlertConfiguration getProperties(String sanDeviceRef);

    DeviceAlertConfiguration setProperties(String sanDeviceRef, DeviceAlertConfiguration properties);

    DeviceAlertTestResponse testAlertEmail(String sanDeviceRef, String alertMessage);

    AlertSyslogConfiguration getSyslogProperties();

    AlertSyslogConfiguration setSyslogProperties(AlertSyslogConfiguration props);

    AlertSyslogResponse testSyslog(String testMessage);
}
