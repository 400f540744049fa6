/*
 * Extends the collector contract with a source path and a default lookup that resolves that path
 * to an existing file. An absolute source is returned only if it exists. A relative source is
 * reduced to its file name and tried in a fixed sequence of directories: the servlet working
 * directory, then paths derived from it and the jetty.home property, then the user's home
 * directory. The first existing candidate is returned, and an empty Optional means none of the
 * candidates exist.
 */
package com.ni.eseries.aa.devicemgt.asup.collection;

import com.ni.eseries.aa.restapi.InitServlet;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface FileCollector extends Collector {

    Logger LOG = LoggerFactory.getLogger(FileCollector.class);

    @Override
    Path getTarget();
    Path getSource();

    default Optional<Path> findSource() {
        Path p = getSource();

        if (p.isAbsolute()) {
            if (p.toFile().exists()) {
                // absolute path that exists, we're done
                return Optional.of(p);
            } else {
                LOG.debug("{} does not exist!", p);
                return Optional.empty();
            }
        } else {
            LOG.debug("Looking for {}, which is not absolute.", p);

            // Only the last name element is kept, so a relative source such as conf/app.log is
            // searched for as app.log in each directory.
            String sourceFile = p.getFileName().toString();

            // Attempt to find it...
            String jettyWorkingAbs = InitServlet.getWorkingDirectory();
            Path jettyWorking = Paths.get(jettyWorkingAbs);
            String contextParent = jettyWorking.getParent().toString();
            // When jetty.home is unset, this falls back to the working directory's parent, so the
            // jettyDir check below then repeats the same location.
            String jettyRoot = System.getProperty("jetty.home", contextParent);
            String homeDir = System.getProperty("user.home");
            Path jettyDir = jettyWorking.getParent();

            // Each later step replaces f only while the previous candidate is missing, so earlier
            // directories win: working dir, jetty root, parent, working/webapps, working/logs,
            // home.
            File f = new File(jettyWorking.toString(), sourceFile);
            if (!f.exists()) {
                f = new File(jettyRoot, sourceFile);
            }
            if (!f.exists()) {
                f = new File(jettyDir.toString(), sourceFile);
            }
            if (!f.exists()) {
                f = Paths.get(jettyWorking.toString(), "webapps", sourceFile).toFile();
            }
            if (!f.exists()) {
                f = Paths.get(jettyWorking.toString(), "logs", sourceFile).toFile();
            }
            if (!f.exists()) {
                f = new File(homeDir, sourceFile);
            }

            // f holds the last candidate tried (the home directory) when every step missed, so
            // this check decides the overall result.
            if (f.exists()) {
                return Optional.of(f.toPath());
            } else {
                LOG.debug("Could not find file: {}", sourceFile);
                return Optional.empty();
            }
        }
    }

    @Override
    void collect() throws FileNotFoundException, FileCollectionFailure;

    @Override
    long getCollectionTime();
}
