/*
 * Holds one process-wide DataManager, built once by init from the "datamanager" property, which
 * defaults to the H2 type. getInstance requires init to have run, and close shuts the manager down
 * and clears the singleton so init can build a new one.
 */
package com.ni.eseries.aa.devicemgt.datamgr;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Creates and returns a {@link DataManager} implementation.
 */
public class DataManagerFactory {

    enum DataManagerType {
        h2DataManager
    }


    private static DataManagerFactory instance;

    private DataManager dataManager;


    private DataManagerFactory(File workingDir, Properties properties) throws Exception {
        String mgrTypeName = properties.getProperty("datamanager", DataManagerType.h2DataManager.name());
        // A property value that names no constant makes valueOf throw IllegalArgumentException
        // before the switch.
        DataManagerType mgrType = DataManagerType.valueOf(mgrTypeName);
        switch (mgrType) {
            case h2DataManager:
                dataManager = new H2DataManager(workingDir, properties);
                break;

            default:
                throw new IllegalStateException("No valid Datamanager");
        }

    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public static synchronized void init(File workingDir, Properties props) throws Exception {
        // Later calls are ignored, even with a different directory or properties.
        if (instance == null) {
            instance = new DataManagerFactory(workingDir, props);
        }
    }

    public static synchronized DataManagerFactory getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must call init first");
        }
        return instance;
    }

    public static synchronized void close() throws IOException {
        if (instance != null) {
            // Shutdown runs before the reference is cleared, and getInstance then throws until
            // init runs again.
            instance.dataManager.shutdown();
            instance = null;
        }
    }
}
