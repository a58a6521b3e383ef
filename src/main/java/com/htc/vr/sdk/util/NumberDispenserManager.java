/*
 * Keeps one NumberDispenser per stream ID in a map guarded by lock. Dispensers are created on
 * first use in findNumberDispenser, so getNextSerialNumber, waitForSerialNumber and popTaskNumber
 * work on a stream ID without registering it first. Ordering applies per stream, so serial numbers
 * of different streams do not wait on each other. A process-wide single-thread executor is also
 * offered: runnables passed to executeRunable run one at a time in the order they were submitted.
 * release() empties every dispenser and forgets all streams.
 */
package com.htc.vr.sdk.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NumberDispenserManager {

    private static String TAG = "NumberDispenserManager";
    /**
     * Static, created on the first request and shared by every manager instance.
     */
    private static Executor mExecutor = null;
    private final Object lock = new Object();

    private Map<Integer, NumberDispenser> mNumTaskMap = new HashMap<Integer, NumberDispenser>();

    public NumberDispenserManager() {
    }

    /**
     * The method is synchronized, so concurrent first calls create only one executor.
     */
    public static synchronized Executor getExecutorInstance() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        return mExecutor;
    }

    public static void executeRunable(Runnable runnable) {
        Executor executor = getExecutorInstance();
        executor.execute(runnable);
    }

    public void release() {
        synchronized (lock) {
            Iterator<Map.Entry<Integer, NumberDispenser>> iterator = mNumTaskMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, NumberDispenser> entry = iterator.next();
                NumberDispenser nd = entry.getValue();
                // Each dispenser's queue is emptied before the map is cleared. Threads still
                // waiting in waitForSerialNumber then see an empty queue and return false.
                nd.release();
            }
            mNumTaskMap.clear();
        }
    }

    /**
     * Sums the queued numbers over all streams, reading the map under the lock.
     */
    public int getTotalCountInQueue() {

        int res = 0;
        synchronized (lock) {
            if (!mNumTaskMap.isEmpty()) {
                Iterator<Map.Entry<Integer, NumberDispenser>> iterator = mNumTaskMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, NumberDispenser> entry = iterator.next();
                    NumberDispenser nd = entry.getValue();
                    res += nd.getCountInQueue();
                }
            }
        }
        return res;
    }

    public NumberDispenser newNumberDispenser(int streamsId) {
        NumberDispenser numDispenser = new NumberDispenser();
        synchronized (lock) {
            // This replaces any dispenser already stored for the ID. Callers that hold the old one
            // keep using it.
            mNumTaskMap.put(streamsId, numDispenser);
        }
        return numDispenser;
    }

    public int getNextSerialNumber(int streamsId) {
        NumberDispenser numDispenser = findNumberDispenser(streamsId);
        // Creates the stream's dispenser if it does not exist yet.
        return numDispenser.getNextSerialNumber();
    }

    public boolean waitForSerialNumber(int streamsId, int serialNumber) {
        NumberDispenser numDispenser = findNumberDispenser(streamsId);
        return numDispenser.waitForSerialNumber(serialNumber);
    }

    public void popTaskNumber(int streamsId, int serialNumber) {
        NumberDispenser numDispenser = findNumberDispenser(streamsId);
        // Removes the number wherever it sits in the queue, without waiting for its turn, and
        // resets that dispenser's miss counter.
        numDispenser.removeTaskNumber(serialNumber);
    }

    public NumberDispenser findNumberDispenser(int streamsId) {
        NumberDispenser nd = null;

        synchronized (lock) {
            if (mNumTaskMap.containsKey(streamsId)) {
                Iterator<Map.Entry<Integer, NumberDispenser>> iterator = mNumTaskMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, NumberDispenser> entry = iterator.next();
                    Integer id = entry.getKey();
                    // The Integer key is unboxed here, so the comparison is by value.
                    if (id == streamsId) {
                        nd = entry.getValue();
                        break;
                    }
                }
            } else {
                // This calls newNumberDispenser while holding lock. Java monitors are reentrant,
                // so taking the lock again inside does not block.
                nd = newNumberDispenser(streamsId);
            }
        }

        return nd;
    }
}
