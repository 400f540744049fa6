/*
 * Shared Berkeley DB JE transaction settings. Read-uncommitted reads do not wait on write locks
 * but may see uncommitted data. COMMIT_WRITE_NO_SYNC commits skip fsync, so they survive a process
 * crash but not an OS crash.
 */
package com.ni.eseries.aa.devicemgt.bdb;

import com.sleepycat.je.Durability;
import com.sleepycat.je.TransactionConfig;

public class TransactionConfigs {
    private TransactionConfigs() {
    }

    public static TransactionConfig NO_BLOCKING_READ = new TransactionConfig().setReadOnly(true).setReadUncommitted(true);
    public static TransactionConfig NO_BLOCKING_READ_WRITE = new TransactionConfig().setDurability(Durability.COMMIT_WRITE_NO_SYNC).setReadUncommitted(true);
    public static TransactionConfig NONDURABLE_WRITE = new TransactionConfig().setDurability(Durability.COMMIT_WRITE_NO_SYNC);
}
