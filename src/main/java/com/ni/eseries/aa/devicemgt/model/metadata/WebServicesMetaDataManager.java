/*
 * Keeps one process-wide WebServicesMetaData instance, read lazily from a JSON file in the working
 * directory and written back on a single background thread. getWebServicesMetaData loads the file
 * on the first call and hands out that same instance on every later call. queueSave passes the
 * object to the saver thread, and a request made while another is still waiting to run is dropped,
 * because the waiting task will write the object as it is when the task runs. save serialises
 * while holding the object's monitor, writes a temporary file and then moves it over the real one.
 */
package com.ni.eseries.aa.devicemgt.model.metadata;

import com.ni.eseries.aa.restapi.InitServlet;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.utils.NamedThreadFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the web services metadata from webServicesMetaData.json in the data directory once, and
 * writes it back there when asked.
 */
public final class WebServicesMetaDataManager {
    private static final Logger LOG = LoggerFactory.getLogger(WebServicesMetaDataManager.class);
    private static final String FILE_NAME = "webServicesMetaData.json";

    /**
     * A single worker runs saves one at a time in the order they were queued, so two writes never
     * overlap on the temporary file; the thread is named after this class.
     */
    private static final ExecutorService SAVER =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(WebServicesMetaDataManager.class.getSimpleName()));
    /**
     * True from the moment a save is queued until its task starts running; queueSave uses it to
     * queue at most one waiting save.
     */
    private static final AtomicBoolean SAVE_PENDING = new AtomicBoolean();

    /**
     * Null until the first getWebServicesMetaData call; after that it always holds the loaded
     * instance, which is never replaced.
     */
    private static WebServicesMetaData metaData;

    private WebServicesMetaDataManager() {
    }

    /**
     * Synchronized so two threads making the first call cannot both run load and receive different
     * instances.
     */
    public static synchronized WebServicesMetaData getWebServicesMetaData() {
        if (metaData == null) {
            metaData = load();
        }
        return metaData;
    }

    /**
     * For example, three calls in a row before the worker starts queue one task, and that task
     * writes the state the object has when it runs. The flag is cleared before save rather than
     * after, so a change made while the file is being written queues a new save instead of being
     * dropped.
     */
    static void queueSave(WebServicesMetaData data) {
        if (SAVE_PENDING.compareAndSet(false, true)) {
            SAVER.execute(() -> {
                SAVE_PENDING.set(false);
                save(data);
            });
        }
    }

    /**
     * Resolved on each call from InitServlet's working directory, so load and save always use the
     * directory current at that moment.
     */
    private static File getFile() {
        return new File(InitServlet.getWorkingDirectory(), FILE_NAME);
    }

    /**
     * A missing file, or one that cannot be read or parsed, gives a default-constructed
     * WebServicesMetaData; a read failure is logged as a warning and never thrown to the caller.
     */
    private static WebServicesMetaData load() {
        File file = getFile();
        if (file.isFile()) {
            try {
                return ObjectMapperFactory.getObjectMapper().readValue(file, WebServicesMetaData.class);
            } catch (IOException e) {
                LOG.warn("Unable to read {}; starting with empty web services metadata.", file, e);
            }
        }
        return new WebServicesMetaData();
    }

    private static void save(WebServicesMetaData data) {
        File file = getFile();
        // The temporary file sits beside the target, and the target is replaced only after the
        // full JSON has been written, so a failed write leaves the previous file as it was.
        File tmp = new File(file.getPath() + ".tmp");
        try {
            // Code that changes the metadata can synchronise on the same object, so that no
            // snapshot is taken while a change is half applied.
            synchronized (data) {
                ObjectMapperFactory.getObjectMapper().writeValue(tmp, data);
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOG.warn("Unable to save the web services metadata to {}.", file, e);
        }
    }
}
