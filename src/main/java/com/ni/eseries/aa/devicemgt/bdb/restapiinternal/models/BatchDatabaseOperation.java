/*
 * Groups database operations so that execute runs them in list order under one transaction taken
 * from the data manager, and commits only when every one of them returns normally. Operations are
 * added through addDatabaseOperation, which refuses the batch itself, and clearList empties the
 * list so the same batch object can be refilled, as FullSyncOperation does between sends.
 */
package com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models;

import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.sleepycat.je.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a list of database operations inside one transaction.
 *
 * @param <V> the value type of the operations
 */
public class BatchDatabaseOperation<V> implements DatabaseOperation<V> {

    private List<DatabaseOperation<V>> databaseOperationList = new ArrayList<>();

    private Class<V> valueClass;

    public BatchDatabaseOperation() {
    }

    public BatchDatabaseOperation(Class<V> valueClass) {
        this.valueClass = valueClass;
    }

    @Override
    public void execute(DataManagerV2 dataManager)throws Exception{
        // A throw from any nested operation skips the commit, and the exception reaches the caller
        // after the finally block aborts the transaction.
        Transaction transaction = dataManager.withTransaction("Batch:"+dataManager.getClass(), null);
        try{
            for (DatabaseOperation<V> databaseOperation : databaseOperationList) {
                databaseOperation.execute(dataManager);
            }
            transaction.commit();
        }finally {
            // if the transaction is already committed, the abort() is silently ignored
            transaction.abort();
        }
    }

    @Override
    public DatabaseOperationTypes operationType() {
        return DatabaseOperationTypes.batchOperation;
    }

    @Override
    public Class<V> getValueClass() {
        return valueClass;
    }

    /**
     * Returns the backing list itself, so changes made through it alter what execute will run.
     */
    public List<DatabaseOperation<V>> getDatabaseOperationList() {
        return databaseOperationList;
    }

    public int getDatabaseOperationCount(){
        return databaseOperationList.size();
    }

    public void clearList(){
        databaseOperationList.clear();
    }
    public void addDatabaseOperation(DatabaseOperation<V> databaseOperation){
        // Only an operation equal to this batch is refused; a null argument fails with a
        // NullPointerException from the equals call.
        if(databaseOperation.equals(this)){
            throw new IllegalArgumentException("Recursive database batch operations are illegal");
        }
        databaseOperationList.add(databaseOperation);
    }

    @Override
    public String toString() {
        return "BatchDatabaseOperation{" +
                "databaseOperationList=" + databaseOperationList +
                '}';
    }
}
