/*
 * Inserts item stacks into item handlers on background threads and hands each caller a future that
 * completes with whatever did not fit. queueInsertion copies the stack into a task on a shared
 * blocking queue. The single instance's loop takes up to 100 tasks per batch, or for up to 50 ms,
 * and inserts each task in its own committed transaction. Once 10000 tasks are waiting, new
 * requests skip the queue and run directly on the executor, as bulkInsert always does. shutdown
 * clears the loop flag and stops the executor that all of this shares.
 */
package org.ixlafen.cokstorage.network;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.item.ItemStack;

import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.ItemHandlerPlatformService;
import org.jetbrains.annotations.NotNull;

/**
 * Asynchronous insertion queue.
 * Queues items for insertion and processes them in batches.
 */
public class AsyncInsertionQueue {
    /**
     * Two worker threads on any machine: the batch loop holds one of them for as long as
     * processing stays true, and the other runs bulk inserts and overflow requests.
     */
    private static final ExecutorService INSERTION_EXECUTOR = Executors.newFixedThreadPool(
        2,
        r -> {
            Thread t = new Thread(r, "CoKStorage-AsyncInsertion");
            // Daemon threads, so these workers never keep the JVM running on their own.
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        }
    );

    /**
     * Unbounded queue: the only size limit is the queueSize check in queueInsertion.
     */
    private final BlockingQueue<InsertionTask> insertionQueue = new LinkedBlockingQueue<>();
    /**
     * Counts tasks offered but not yet taken into a batch: incremented after offer, decremented as
     * processBatch polls each one.
     */
    private final AtomicInteger queueSize = new AtomicInteger(0);
    /**
     * Volatile so the loop running on a pool thread sees the false written by shutdown.
     */
    private volatile boolean processing = false;

    private static final int MAX_QUEUE_SIZE = 10000;
    private static final int BATCH_SIZE = 100;
    /**
     * A batch stops collecting once this many milliseconds have passed since it began, even with
     * fewer than BATCH_SIZE tasks.
     */
    private static final long BATCH_TIMEOUT_MS = 50;

    /**
     * Pairs the target handler with a private copy of the stack and the future that queueInsertion
     * returned for it.
     */
    private static class InsertionTask {
        final IItemHandlerPlatform handler;
        final ItemStack stack;
        final CompletableFuture<ItemStack> result;
        final long timestamp;

        InsertionTask(IItemHandlerPlatform handler, ItemStack stack) {
            this.handler = handler;
            // Copied so later changes to the caller's stack do not change what gets inserted.
            this.stack = stack.copy();
            this.result = new CompletableFuture<>();
            this.timestamp = System.currentTimeMillis();
        }
    }

    /**
     * Eager singleton: loading the class runs the constructor, which submits the batch loop.
     */
    private static final AsyncInsertionQueue INSTANCE = new AsyncInsertionQueue();

    public static AsyncInsertionQueue getInstance() {
        return INSTANCE;
    }

    private AsyncInsertionQueue() {
        startProcessing();
    }

    /**
     * Queue an item for insertion.
     * @param handler Target item handler
     * @param stack Item to insert
     * @return Future that completes with remaining items
     */
    public CompletableFuture<ItemStack> queueInsertion(@NotNull IItemHandlerPlatform handler, @NotNull ItemStack stack) {
        if (stack.isEmpty()) {
            return CompletableFuture.completedFuture(ItemStack.EMPTY);
        }

        // Overflow path: the insert runs on the executor right away, so it can finish before tasks
        // queued earlier.
        if (queueSize.get() >= MAX_QUEUE_SIZE) {
            return CompletableFuture.supplyAsync(() -> insertItemSequentially(handler, stack), INSERTION_EXECUTOR);
        }

        InsertionTask task = new InsertionTask(handler, stack);
        insertionQueue.offer(task);
        queueSize.incrementAndGet();

        return task.result;
    }

    private void startProcessing() {
        // Guards against submitting a second loop; the constructor is the only caller.
        if (processing) return;
        processing = true;

        INSERTION_EXECUTOR.submit(this::processQueue);
    }

    private void processQueue() {
        while (processing) {
            try {
                processBatch();
                // The 10 ms pause between batches keeps the loop from spinning when the queue
                // stays empty.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e) {
                // keep processing after a failed batch
            }
        }
    }

    private void processBatch() throws InterruptedException {
        InsertionTask[] batch = new InsertionTask[BATCH_SIZE];
        int batchCount = 0;
        long batchStartTime = System.currentTimeMillis();

        // Example: with 300 tasks waiting, the first pass takes 100 and the next pass takes the
        // following 100; when the queue runs dry, poll waits 10 ms, returns null, and the batch
        // ends early.
        while (batchCount < BATCH_SIZE &&
               (System.currentTimeMillis() - batchStartTime) < BATCH_TIMEOUT_MS) {

            InsertionTask task = insertionQueue.poll(10, TimeUnit.MILLISECONDS);
            if (task == null) break;

            batch[batchCount++] = task;
            queueSize.decrementAndGet();
        }

        if (batchCount > 0) {
            processBatchTasks(batch, batchCount);
        }
    }

    /**
     * Each task gets its own transaction, so a throwing insert fails only that task's future and
     * the rest of the batch still runs.
     */
    private void processBatchTasks(InsertionTask[] batch, int count) {
        for (int i = 0; i < count; i++) {
            InsertionTask task = batch[i];
            if (task == null) continue;

            try {
                ItemStack result = insertItemSequentially(task.handler, task.stack);
                task.result.complete(result);
            } catch (Exception e) {
                task.result.completeExceptionally(e);
            }
        }
    }

    /**
     * Returns the input itself when it is empty or the handler is null. Otherwise the whole count
     * is offered in one transaction and the copy is shrunk by what was accepted. Example: a stack
     * of 64 into a handler that accepts 40 returns 24.
     */
    private ItemStack insertItemSequentially(IItemHandlerPlatform handler, ItemStack stack) {
        if (stack.isEmpty() || handler == null) {
            return stack;
        }

        ItemStack remaining = stack.copy();
        try (var transaction = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
            int inserted = handler.insert(remaining, remaining.getCount(), transaction);
            transaction.commit();

            // Shrinking happens after commit, so the returned remainder matches what the committed
            // insert accepted.
            remaining.shrink(inserted);
        }

        return remaining;
    }

    /**
     * Bulk insert multiple stacks.
     * @param handler Target handler
     * @param stacks Array of stacks to insert
     * @return Future with remaining stacks
     */
    public CompletableFuture<ItemStack[]> bulkInsert(@NotNull IItemHandlerPlatform handler, @NotNull ItemStack[] stacks) {
        return CompletableFuture.supplyAsync(() -> {
            ItemStack[] results = new ItemStack[stacks.length];

            // A FastInsertItemHandler takes every stack in one transaction that is committed once.
            // Other handlers get one transaction per stack, with results[i] holding the remainder
            // of stacks[i].
            if (handler instanceof FastInsertItemHandler fastHandler) {
                try (var tx = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
                    results = fastHandler.bulkInsert(stacks, tx);
                    tx.commit();
                }
            } else {
                for (int i = 0; i < stacks.length; i++) {
                    results[i] = insertItemSequentially(handler, stacks[i]);
                }
            }

            return results;
        }, INSERTION_EXECUTOR);
    }

    public String getStatistics() {
        return String.format("Queue size: %d, Processing: %s",
                           queueSize.get(), processing);
    }

    public static void shutdown() {
        // Stops the loop after its current batch; shutdown then lets running work finish for up to
        // 5 seconds before shutdownNow interrupts it.
        INSTANCE.processing = false;
        INSERTION_EXECUTOR.shutdown();
        try {
            if (!INSERTION_EXECUTOR.awaitTermination(5, TimeUnit.SECONDS)) {
                INSERTION_EXECUTOR.shutdownNow();
            }
        } catch (InterruptedException e) {
            INSERTION_EXECUTOR.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
