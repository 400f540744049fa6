// Stand-in for the controller platform that hosts this webapp (not rebuilt): at the webapp's start it
// registers the platform's services into ServiceManagerImp and starts the software-upgrade manager.
package com.loem.aa.services;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.restapi.InitServlet;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.servicemanager.Service;
import com.ni.eseries.aa.servicemanager.ServiceManagerImp;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.io.FilenameUtils;

public class StandInServices implements ServletContextListener {
    private StandInUpgradeManager upgradeManager;

    @Override
    public void contextInitialized(ServletContextEvent event) {
        StandInDeviceAsupService asup = new StandInDeviceAsupService();
        for (Service service : new Service[] {new StandInDeviceAlertService(), asup, new StandInSupportArtifactsService(),
                new StandInDeviceDataRetrievalService(), new StandInDiagDataCollectionService(),
                new StandInCSBCollectionService(), new StandInIomService(), new StandInDeviceCliService()}) {
            ServiceManagerImp.getInstance().registerService(service);
        }
        asup.setInitialized();
        try {
            // the broker InitServlet starts on activemq-port
            upgradeManager = new StandInUpgradeManager(Integer.parseInt(
                    String.valueOf(new InitialContext().lookup("java:comp/env/activemq-port"))));
            upgradeManager.start();
        } catch (NamingException | NumberFormatException e) {
            event.getServletContext().log("No activemq-port: the software-upgrade manager is not started", e);
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        if (upgradeManager != null) {
            upgradeManager.stop();
        }
    }

    /** The managed storage system with this WWN, or null. */
    static StorageDevice device(String wwn) {
        return DeviceManagerFactory.getInstance().getDeviceManager().getDeviceByWwn(wwn);
    }

    /** A directory of the platform's under the data directory, made if missing. */
    static File directory(String name) {
        File dir = new File(InitServlet.getWorkingDirectory(), name);
        dir.mkdirs();
        return dir;
    }

    /** The file of this bare name in dir, or null when there is none (a path is never followed). */
    static File file(File dir, String name) {
        File file = new File(dir, name);
        return name != null && FilenameUtils.getName(name).equals(name) && file.isFile() ? file : null;
    }

    /** The file's contents, removed once sent when delete is set; null for no file. */
    static NamedStreamingOutput stream(File file, boolean delete) {
        return file == null ? null : new NamedStreamingOutput() {
            @Override
            public String getName() {
                return file.getName();
            }

            @Override
            public void write(OutputStream out) throws IOException {
                Files.copy(file.toPath(), out);
                if (delete) {
                    Files.delete(file.toPath());
                }
            }
        };
    }
}
