package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.InitServlet;

import java.io.File;
import java.nio.file.Path;
import java.util.Properties;

/**
 * This interface is used to manage the access banner file. It covers creating/saving a file as well
 * as deleting that file. These actions can be performed through a module to write to an MCR at a
 * controller level, or directly on the the local file system.
 */
public interface AccessBannerManagementInterface {
    public static final String ACCESS_BANNER_FILE = "accessBanner.txt";

    /**
     * Saves the given file as the access banner.
     *
     * @param bannerFile - The file to save.
     * @throws SanModelException
     */
    public void saveAccessBanner(Path bannerFile) throws SanModelException;

    /**
     * Attempts to remove an access banner file. If a failure occurs an exception will be thrown.
     *
     * @throws SanModelException
     */
    public void deleteAccessBanner() throws SanModelException;

    /**
     * Returns the file used to store the access banner.
     *
     * @return the access banner file in the configured data directory, or in the user's home
     *         directory if none is configured
     */
    public default File getAccessBannerFile() {
        Properties properties = new Properties();
                properties = InitServlet.loadWebserverEnvProperties(properties);
               // Each call loads the webserver properties again. With dataDirectory=/data the
               // result is /data/accessBanner.txt; without that key the file is placed in the
               // user's home directory.
               return new File(properties.getProperty("dataDirectory", System.getProperty("user.home")), ACCESS_BANNER_FILE);
        }
}
