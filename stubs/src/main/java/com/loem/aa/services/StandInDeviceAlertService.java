// Stand-in for the controller platform's device alert service (DeviceAlertService): keeps each
// device's e-mail alert settings and the syslog settings, and sends the tests by SMTP and syslog (UDP).
package com.loem.aa.services;

import com.ni.eseries.aa.restapi.beans.AlertSyslogConfiguration;
import com.ni.eseries.aa.restapi.beans.AlertSyslogResponse;
import com.ni.eseries.aa.restapi.beans.AlertSyslogResponse.AlertSyslogTestResponse;
import com.ni.eseries.aa.restapi.beans.AlertSyslogServer;
import com.ni.eseries.aa.restapi.beans.DeviceAlertConfiguration;
import com.ni.eseries.aa.restapi.beans.DeviceAlertTestResponse;
import com.ni.eseries.aa.restapi.beans.DeviceAlertTestResponse.AlertEmailTestResponse;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.DeviceAlertService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInDeviceAlertService implements DeviceAlertService {
    private static final int SMTP_PORT = 25;
    private static final int SYSLOG_PORT = 514;
    private static final int TIMEOUT_MILLIS = 10000;

    private final Map<String, DeviceAlertConfiguration> alerts = new ConcurrentHashMap<>();
    private volatile AlertSyslogConfiguration syslog = new AlertSyslogConfiguration();

    public StandInDeviceAlertService() {
        syslog.setSyslogReceivers(new ArrayList<>());
    }

    @Override
    public ServiceType getType() {
        return ServiceType.deviceAlertService;
    }

    @Override
    public DeviceAlertConfiguration getProperties(String sanDeviceRef) {
        DeviceAlertConfiguration none = new DeviceAlertConfiguration();
        none.setRecipientEmailAddresses(new String[0]);
        return alerts.getOrDefault(sanDeviceRef, none);
    }

    @Override
    public DeviceAlertConfiguration setProperties(String sanDeviceRef, DeviceAlertConfiguration properties) {
        alerts.put(sanDeviceRef, properties);
        return properties;
    }

    @Override
    public DeviceAlertTestResponse testAlertEmail(String sanDeviceRef, String alertMessage) {
        DeviceAlertConfiguration settings = getProperties(sanDeviceRef);
        String[] recipients = settings.getRecipientEmailAddresses();
        DeviceAlertTestResponse response = new DeviceAlertTestResponse();
        if (settings.getEmailServerAddress() == null || settings.getEmailServerAddress().isEmpty()
                || recipients == null || recipients.length == 0) {
            response.setResponse(AlertEmailTestResponse.noMailServerConfigured);
            return response;
        }
        try {
            String contact = settings.isSendAdditionalContactInformation() && settings.getAdditionalContactInformation() != null
                    ? "\r\n\r\n" + settings.getAdditionalContactInformation() : "";
            mail(settings.getEmailServerAddress(), settings.getEmailSenderAddress(), recipients, "From: "
                    + settings.getEmailSenderAddress() + "\r\nTo: " + String.join(", ", recipients) + "\r\nSubject: Test alert: "
                    + alertMessage + "\r\n\r\nTest alert e-mail from " + alertMessage + contact);
            response.setResponse(AlertEmailTestResponse.emailSentOK);
        } catch (IOException e) {
            response.setResponse(AlertEmailTestResponse.emailSendFailed);
        }
        return response;
    }

    /** Sends a message (its headers, a blank line and its text) from sender to the recipients through the mail server's port 25. */
    static void mail(String server, String sender, String[] recipients, String message) throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(server, SMTP_PORT), TIMEOUT_MILLIS);
            socket.setSoTimeout(TIMEOUT_MILLIS);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            smtp(in, out, null, "220");
            smtp(in, out, "HELO " + InetAddress.getLocalHost().getHostName(), "250");
            smtp(in, out, "MAIL FROM:<" + sender + ">", "250");
            for (String recipient : recipients) {
                smtp(in, out, "RCPT TO:<" + recipient + ">", "25");
            }
            smtp(in, out, "DATA", "354");
            smtp(in, out, message + "\r\n.", "250");
            smtp(in, out, "QUIT", "221");
        }
    }

    /** Sends a line (none if null) and reads the server's reply, which must start with expected. */
    private static void smtp(BufferedReader in, Writer out, String line, String expected) throws IOException {
        if (line != null) {
            out.write(line + "\r\n");
            out.flush();
        }
        String reply;
        do {
            reply = in.readLine();
        } while (reply != null && reply.length() > 3 && reply.charAt(3) == '-');
        if (reply == null || !reply.startsWith(expected)) {
            throw new IOException("SMTP server answered " + reply + " to " + line);
        }
    }

    @Override
    public AlertSyslogConfiguration getSyslogProperties() {
        return syslog;
    }

    @Override
    public AlertSyslogConfiguration setSyslogProperties(AlertSyslogConfiguration props) {
        if (props.getSyslogReceivers() == null) {
            props.setSyslogReceivers(new ArrayList<>());
        }
        syslog = props;
        return props;
    }

    @Override
    public AlertSyslogResponse testSyslog(String testMessage) {
        AlertSyslogConfiguration settings = syslog;
        AlertSyslogResponse response = new AlertSyslogResponse();
        if (settings.getSyslogReceivers().isEmpty()) {
            response.setResponse(AlertSyslogTestResponse.noSyslogReceiversConfigured);
            return response;
        }
        // RFC 3164: <facility * 8 + severity (6, informational)>tag: message
        int facility = settings.getDefaultFacility() == null ? 1 : settings.getDefaultFacility();
        byte[] message = ("<" + (facility * 8 + 6) + ">" + (settings.getDefaultTag() == null ? "" : settings.getDefaultTag() + ": ")
                + "Test syslog message from " + testMessage).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            for (AlertSyslogServer receiver : settings.getSyslogReceivers()) {
                socket.send(new DatagramPacket(message, message.length, InetAddress.getByName(receiver.getServerName()),
                        receiver.getPortNumber() == null ? SYSLOG_PORT : receiver.getPortNumber()));
            }
            response.setResponse(AlertSyslogTestResponse.syslogSentOK);
        } catch (IOException e) {
            response.setResponse(AlertSyslogTestResponse.syslogSendFailed);
        }
        return response;
    }
}
