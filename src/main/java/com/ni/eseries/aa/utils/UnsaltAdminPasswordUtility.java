/*
 * Command-line entry point that connects over JMX RMI to a fixed MBean server on the local host
 * and invokes the unsaltAdminPassword operation on the EmbeddedLocalUserService MBean. Arguments
 * are ignored, and any connection or invocation failure escapes main as a checked exception.
 */
package com.ni.eseries.aa.utils;

import java.io.IOException;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class UnsaltAdminPasswordUtility {
    public static void main(String[] args) throws MalformedObjectNameException, IOException, MBeanException, InstanceNotFoundException, ReflectionException {
        ObjectName objectName = new ObjectName("com.ni.eseries:type=EmbeddedLocalUserService,name=LocalUserService");

        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:8090/jmxrmi");
        JMXConnector jmxc = JMXConnectorFactory.connect(url);
        MBeanServerConnection mbsc = jmxc.getMBeanServerConnection();

        String operationName = "unsaltAdminPassword";
        // Null parameter and signature arrays mean the operation is invoked with no arguments; its
        // return value is discarded.
        mbsc.invoke(objectName, operationName, null, null);
    }
}
