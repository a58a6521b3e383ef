/*
 * Exercises NumberDispenser and NumberDispenserManager under concurrent use. One test draws serial
 * numbers from a single dispenser on four threads at once and requires every number to be
 * distinct. The other makes two threads ask for stream 7 for the first time at the same moment and
 * requires that both requests are counted in one shared dispenser.
 */
package com.htc.vr.sdk.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberDispenserTest {

    @Test
    public void concurrentRequestsGetDistinctNumbers() throws Exception {
        final NumberDispenser dispenser = new NumberDispenser();
        final int threads = 4;
        final int each = 100000;
        // The latch holds every worker until all are submitted, so the 400000 calls overlap
        // instead of running one pool thread after another.
        final CountDownLatch start = new CountDownLatch(1);
        ExecutorService pool = Executors.newFixedThreadPool(threads);
        List<Future<int[]>> results = new ArrayList<>();
        for (int t = 0; t < threads; t++) {
            results.add(pool.submit(new Callable<int[]>() {
                @Override
                public int[] call() throws Exception {
                    start.await();
                    int[] numbers = new int[each];
                    for (int i = 0; i < each; i++) {
                        numbers[i] = dispenser.getNextSerialNumber();
                    }
                    return numbers;
                }
            }));
        }
        start.countDown();
        Set<Integer> numbers = new HashSet<>();
        for (Future<int[]> result : results) {
            for (int number : result.get()) {
                numbers.add(number);
            }
        }
        pool.shutdown();
        // A HashSet drops duplicates, so 4 × 100000 = 400000 entries means no number was handed
        // out twice.
        assertEquals(threads * each, numbers.size());
    }

    @Test
    public void concurrentFirstUseOfAStreamSharesOneDispenser() throws Exception {
        final NumberDispenserManager manager = new NumberDispenserManager();
        // Stream 1 is used once beforehand, so the manager already counts one queued number; with
        // the two stream 7 requests that makes the total of 3 checked below.
        manager.getNextSerialNumber(1);
        // Both threads reach the manager's lock while the test holds it
        Field field = NumberDispenserManager.class.getDeclaredField("lock");
        field.setAccessible(true);
        Object lock = field.get(manager);
        Runnable request = new Runnable() {
            @Override
            public void run() {
                manager.getNextSerialNumber(7);
            }
        };
        Thread first = new Thread(request);
        Thread second = new Thread(request);
        synchronized (lock) {
            first.start();
            second.start();
            // Spinning until both threads report BLOCKED ensures each is waiting on the manager's
            // lock for stream 7 before either can enter, so both take the first-use path together.
            while (first.getState() != Thread.State.BLOCKED || second.getState() != Thread.State.BLOCKED) {
                Thread.yield();
            }
        }
        first.join();
        second.join();
        // Both requests must be counted in the single dispenser found for stream 7.
        assertEquals(2, manager.findNumberDispenser(7).getCountInQueue());
        assertEquals(3, manager.getTotalCountInQueue());
    }
}
