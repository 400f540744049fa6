/*
 * Turns Berkeley DB JE failures from data manager operations into recovery steps and an exception
 * for the caller. The public handleException sorts the exception by type into a DataManagerError,
 * and the private overload runs the matching repair on the shared EnvironmentManager: reopening
 * the database, dropping an entity class's secondary index databases, or rewriting storage system
 * records from the device manager. Environment failures always end in a thrown
 * UserVisibleException. Other unchecked exceptions are rethrown unchanged after any repair, and
 * only checked ones are wrapped and returned.
 */
package com.ni.eseries.aa.devicemgt.bdb;

import com.google.common.base.Throwables;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.bdb.model.StorageSystemRecord;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.UserVisibleException;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.DiskLimitException;
import com.sleepycat.je.EnvironmentFailureException;
import com.sleepycat.je.ForeignConstraintException;
import com.sleepycat.je.LockConflictException;
import com.sleepycat.je.SecondaryIntegrityException;
import com.sleepycat.je.Transaction;
import com.sleepycat.je.dbi.EnvironmentFailureReason;
import com.sleepycat.persist.EntityStore;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataManagerErrorHandlerImpl implements DataManagerErrorHandler
{
    private static final Logger LOG = LoggerFactory.getLogger(DataManagerErrorHandlerImpl.class);

    /**
     * Supplies the database reopen and the EntityStore; the no-argument constructor leaves it
     * unset.
     */
    private EnvironmentManager environmentManager;

    public DataManagerErrorHandlerImpl()
    {
    }

    public DataManagerErrorHandlerImpl(EnvironmentManager environmentManager)
    {
        this.environmentManager = environmentManager;
    }

    @Override
    public RuntimeException handleException(Exception e, Class valueClass) throws RuntimeException
    {
        // Checked before all other types and handled on its own path, which throws instead of
        // returning.
        if (e instanceof EnvironmentFailureException)
        {
            final EnvironmentFailureReason reason = ((EnvironmentFailureException) e).getReason();
            LOG.error("We have encountered an EnvironmentFailureException in the DataManager for valueClass {}. Reason: {}", valueClass.getSimpleName(),reason);
            handleException(DataManagerError.environmentFailureException,valueClass);
            throw new UserVisibleException(ExceptionTypes.databaseError, null, "Encountered an EnvironmentFailureException in the DataManger. Reason: " + reason);
        }

        LOG.error("Handling DataManager exception for valueClass {}.",valueClass.getSimpleName(), e);

        // Subclasses of DatabaseException come before it, so each gets its own error value instead
        // of the generic one.
        if (e instanceof ForeignConstraintException)
        {
            handleException(DataManagerError.foreignKeyConstraint, valueClass);
        }
        else if (e instanceof SecondaryIntegrityException)
        {
            handleException(DataManagerError.secondaryIntegrityException, valueClass);
        }
        else if (e instanceof DiskLimitException)
        {
            handleException(DataManagerError.diskLimitException, valueClass);
        }
        else if (e instanceof LockConflictException)
        {
            handleException(DataManagerError.lockConflictException, valueClass);
        }
        else if (e instanceof DatabaseException)
        {
            handleException(DataManagerError.databaseException, valueClass);
        }
        else if (e instanceof IllegalStateException)
        {
            handleException(DataManagerError.illegalStateException, valueClass);
        }
        else
        {
            LOG.error("We have came across an unexpected exception in the DatabaseManager",e);
        }

        // Rethrows RuntimeException and Error as they are, so only checked exceptions reach the
        // wrapper below.
        Throwables.throwIfUnchecked(e);
        // Returned rather than thrown.
        return new UserVisibleException(ExceptionTypes.databaseError, e, "Encountered an exception in the DataManager.");
    }

    private void handleException(DataManagerError error, Class valueClass) throws RuntimeException
    {
        // diskLimitException, lockConflictException and illegalStateException have no case here,
        // so for them nothing happens beyond the logging done by the caller.
        switch (error)
        {
            case foreignKeyConstraint:
                scanStorageSystems();
                break;
            case secondaryIntegrityException:
                resolveSecondaryIntegrityIssues(valueClass);
                break;
            case environmentFailureException:
            case databaseException:
                attemptRecovery();
                break;
        }
    }

    private void attemptRecovery()
    {
        LOG.info("Attempting to recover DataManager error by re-opening the environmentManager");
        environmentManager.reopenDatabase();
    }

    /**
     * Drops every secondary index database of valueClass in the current store so that the indices
     * can be built again.
     */
    private void resolveSecondaryIntegrityIssues(Class valueClass)
    {
        final EntityStore store = environmentManager.getEntityStore();
        LOG.warn("We've hit a SecondaryIntegrityException on {}#{}: removing the secondaryIndices to recover.", store.getStoreName(),  valueClass.getName());
        // Matches the names of the secondary index databases belonging to this entity class
        Pattern secondaryPattern = Pattern.compile(".+?#"+store.getStoreName()+"#"+valueClass.getName()+"#[a-zA-Z]+$");

        // With store S and class com.x.Foo, "persist#S#com.x.Foo#serial" matches, but the primary
        // "persist#S#com.x.Foo" has no trailing letters part and is kept. Names are collected
        // before the class is closed.
        final List<String> databaseNames = store.getEnvironment().getDatabaseNames().stream().filter(secondaryPattern.asPredicate()).collect(Collectors.toList());

        try
        {
            // The class's databases must be closed before JE can remove them; a close failure is
            // logged and rethrown, so nothing is removed.
            store.closeClass(valueClass);
        }
        catch (DatabaseException e1)
        {
            LOG.warn("Failed to close valueClass store {}.{}", store.getStoreName(), valueClass.getName());
            throw e1;
        }

        // Top-level transaction with default settings, so all removals commit together.
        Transaction transaction = store.getEnvironment().beginTransaction(null, null);
        try
        {
            for (String databaseName : databaseNames)
            {
                LOG.warn("Removing {}.", databaseName);
                store.getEnvironment().removeDatabase(transaction, databaseName);
            }

            transaction.commit();
        }
        finally
        {
            transaction.abort();
        }
    }

    /**
     * Writes a StorageSystemRecord for each device the device manager reports, plus one fixed id,
     * through a DataManagerV2 that try-with-resources closes afterwards.
     */
    private static void scanStorageSystems()
    {
        LOG.info("Adding new storage arrays to the database from the device manager");
        try (DataManagerV2<String, StorageSystemRecord> dataManager =
                DataManagerV2Factory.getInstance(String.class, StorageSystemRecord.class).withUseRedirectionStub().build())
        {
            // Any exception from the device manager or putRecord leaves this method and escapes
            // the caller's handleException instead of being wrapped.
            DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();

            for (StorageDevice storageDevice : deviceManager.getDevices())
            {
                LOG.debug("Adding array: {}(id: {}) to database", storageDevice.getMetaData().getArrayName(),
                          storageDevice.getId());
                dataManager.putRecord(new StorageSystemRecord(storageDevice.getId()));
            }
            dataManager.putRecord(new StorageSystemRecord("b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc"));
        }
    }
}
