/*
 * Contract for a unit that produces one target file and reports how long producing it took.
 */
package com.ni.eseries.aa.devicemgt.asup.collection;

import java.io.FileNotFoundException;
import java.nio.file.Path;

public interface Collector {

    Path getTarget();

    void collect() throws FileNotFoundException, FileCollectionFailure;

    long getCollectionTime();

}
