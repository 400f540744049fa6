package com.ni.eseries.aa.devicemgt.mel;

import com.ni.eseries.aa.devicemgt.StorageDevice;

public class MelRetrieverFactory {

    /**
     * Empty constructor, prevents instantiation.
     */
    private MelRetrieverFactory() {

    }

    /**
     * Constructs an instance of {@link AsynchronousMelRetriever} for the specified {@link StorageDevice}.
     * @param device - The {@link StorageDevice} for which to retrieve MEL events.
     * @return A {@link MelRetriever} implementation.
     */
    public static MelRetriever getInstance(final StorageDevice device) {
        // Each call creates a new retriever, but the thread pool and semaphores are static and
        // therefore shared by every instance.
        return new AsynchronousMelRetriever(device);
    }
}
