/*
 * Hands out rising serial numbers and makes threads take turns in that order. getNextSerialNumber
 * appends a number to a FIFO queue. waitForSerialNumber spins and yields until its number is at
 * the head, then removes it and returns false. Each peek counts one miss in mCount. When the
 * misses exceed the queue size times 10, the head number moves to the expired list and leaves the
 * queue, so later numbers can go ahead. A thread whose number was expired finds it in that list
 * and returns true, which tells it to suspend. removeTaskNumber resets the miss counter.
 */
package com.htc.vr.sdk.util;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class NumberDispenser {

    private static String TAG = "NumberDispenser";
    /**
     * Allowed peeks per queued number before the head is expired.
     */
    private static int MaximumNumberOfTimes = 10;
    private final Object lock = new Object();

    /**
     * Returned when no number is available. Serials start at 1 and wrap back to 1, so 0 never
     * matches a real serial.
     */
    public static int InvalidNumber = 0;
    private Queue<Integer> mNumTaskQueue = new LinkedList<Integer>();
    private Queue<Integer> mExpiredList = new LinkedList<Integer>();

    private int mCurrentTaskNumber = 0;
    private int mSequenceNumber = InvalidNumber;

    private int mCount = 0;

    public NumberDispenser() {
        mSequenceNumber = 0;
        mCurrentTaskNumber = 0;
    }

    public void release() {
        synchronized (lock) {
            mNumTaskQueue.clear();
            mExpiredList.clear();
            mCount = 0;
        }
    }

    // return true then wait threads
    public boolean isEmptyTaskNumber() {
        return mNumTaskQueue.isEmpty();
    }

    // return true then release threads
    public boolean isExpiredTaskNumber() {
        // With 3 numbers queued, the head expires after more than 30 peeks since the last removal.
        int count = getCountInQueue() * MaximumNumberOfTimes;
        return  mCount > count;
    }

    public int getCountInQueue() {
        return mNumTaskQueue.size();
    }

    private Integer peekTaskNumber() {
        synchronized (lock) {
            if (isEmptyTaskNumber()) {
                return InvalidNumber;
            }

            // Only the head number is expired, and the miss counter is reset when it is removed.
            if (isExpiredTaskNumber()) {
                // Expire the number at the head of the queue.
                Integer expiredNum = mNumTaskQueue.peek();
                pushExpiredItem(expiredNum);
                removeTaskNumber(expiredNum);

                if (isEmptyTaskNumber()) {
                    return InvalidNumber;
                }
            }

            // Every peek from any waiting thread counts toward the expiry limit.
            mCount++;

            Integer taskNumber = mNumTaskQueue.peek();

            if (taskNumber == null) {
                return InvalidNumber;
            } else {
                mCurrentTaskNumber = taskNumber;
            }

            return taskNumber;
        }
    }

    public void removeTaskNumber(Integer number) {
        synchronized (lock) {
            // Removal is by value, so a number can leave from any position. Resetting mCount gives
            // the new head a fresh allowance.
            mNumTaskQueue.remove(number);
            mCount = 0;
        }
    }

    public int getCurrentSerialNumber() {
        return mSequenceNumber;
    }

    public int getNextSerialNumber() {
        synchronized (lock) {
            // After Integer.MAX_VALUE the serial wraps to 1, which skips 0 and negative values.
            mSequenceNumber = ((mSequenceNumber < Integer.MAX_VALUE) ? (mSequenceNumber + 1) : 1);
            mNumTaskQueue.add(mSequenceNumber);
            return mSequenceNumber;
        }
    }

    private void pushExpiredItem(int num) {
        synchronized (lock) {
            mExpiredList.add(num);
        }
    }

    private boolean checkExpiredNum(int num) {
        boolean res = false;

        if (mExpiredList.contains(num)) {
            synchronized (lock) {
                // This is Queue.remove(Object), so the value is removed, not an index. Each
                // expired number is reported once.
                mExpiredList.remove(num);
            }
            res = true;
        }

        return  res;
    }

    public boolean waitForSerialNumber(int mySerialNumber) {

        boolean suspend = false;

        // An empty queue, for example after release(), ends the wait and returns false.
        while (!isEmptyTaskNumber()) {
            int taskNumber = peekTaskNumber();

            if (mySerialNumber == taskNumber) {
                // Removing its own number makes the next number the head, so the next waiter can
                // proceed.
                removeTaskNumber(taskNumber);
                return suspend;
            }

            if (checkExpiredNum(mySerialNumber)) {
                Log.e(TAG, "Error: The SerialNumber(" + mySerialNumber + ") is expired. thread suspend.");
                suspend = true;
                break;
            }

            // A busy wait that gives up the CPU between polls.
            Thread.yield();
        }

        return suspend;
    }
}
