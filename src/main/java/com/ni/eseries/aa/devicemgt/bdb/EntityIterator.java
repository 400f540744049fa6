package com.ni.eseries.aa.devicemgt.bdb;

import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Get;
import com.sleepycat.je.ReadOptions;
import com.sleepycat.persist.EntityCursor;
import com.sleepycat.persist.EntityResult;
import com.sleepycat.util.RuntimeExceptionWrapper;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple iterator over the database that reads records from an entity cursor
 * using the supplied read options.
 *
 * @param <V> is the database value
 */
public class EntityIterator<V> implements Iterator<V> {
    public static final Logger LOG = LoggerFactory.getLogger(EntityIterator.class);

    private final EntityCursor<V> entityCursor;
    private final ReadOptions readOptions;
    private final Get type;

    /**
     * Holds a value already fetched by hasNext but not yet returned by next. Null means nothing is
     * buffered.
     */
    private V next = null;

    /**
     * Initializes a bdbje iterator using the default sort method and returns key values
     * in sorted order using the key's comparator method
     * @param entityCursor is the database cursor to use when navigating records
     * @param readOptions are the read options, lock mode, etc.
     */
    EntityIterator(EntityCursor<V> entityCursor, ReadOptions readOptions) {
        this(entityCursor, readOptions, false);
    }

    /**
     * Initializes a bdbje iterator
     * @param entityCursor is the database cursor to use when navigating records
     * @param readOptions are the read options, lock mode, etc.
     * @param descending if true the keys will be returned from highest to lowest
     */
    EntityIterator(EntityCursor<V> entityCursor, ReadOptions readOptions, boolean descending) {
        this.entityCursor = entityCursor;
        this.readOptions = readOptions;
        // PREV walks from the highest key to the lowest, NEXT from lowest to highest.
        this.type = descending ? Get.PREV: Get.NEXT;
    }

    @Override
    public boolean hasNext() {
        // The cursor advances only when nothing is buffered, so repeated hasNext calls do not skip
        // records.
        if (next == null) {
            try {
                EntityResult<V> result = entityCursor.get(type, readOptions);
                // A null result means the cursor has run out of records in the chosen direction.
                if (result != null) {
                    next = result.value();
                }
            } catch (DatabaseException e) {
                // The checked exception is rethrown unchecked because Iterator methods cannot
                // declare it.
                throw RuntimeExceptionWrapper.wrapIfNeeded(e);
            }
            return next != null;
        }
        return true;
    }

    @Override
    public V next() {
        if (hasNext()) {
            V ret = next;
            next = null;
            return ret;
        }
        throw new NoSuchElementException();
    }

    @Override
    public void remove() {
        // Deletes the record under the cursor. Call it right after next with no hasNext in
        // between, or the cursor will already have moved on.
        try {
            if (!entityCursor.delete()) {
                throw new IllegalStateException("Record at cursor position is already deleted");
            }
        } catch (DatabaseException e) {
            throw RuntimeExceptionWrapper.wrapIfNeeded(e);
        }
    }
}
