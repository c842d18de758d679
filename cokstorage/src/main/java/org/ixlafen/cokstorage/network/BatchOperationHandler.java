/*
 * Moves items into and out of item handlers in bulk, off the calling thread, on one shared pool of
 * at most two daemon workers. Each public operation returns a CompletableFuture that completes
 * with a BatchResult of what moved, what was left over and the total moved. Insertion first merges
 * equal stacks (same item and components) into one count per kind, then feeds each kind in chunks
 * of at most its max stack size. Extraction walks slots and takes matching items. smartTransfer
 * collects from the source in a rolled-back pass, sizes each move with a rolled-back insert, then
 * really extracts and inserts. Real moves are committed in small root transactions (per chunk or
 * per slot), so a later shortfall does not undo earlier moves.
 */
package org.ixlafen.cokstorage.network;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.NotNull;

public class BatchOperationHandler {
    /**
     * Pool size is the smaller of 2 and the processor count, so a one-core machine gets a single
     * worker; threads are daemon so they do not keep the JVM alive, and run one step below normal
     * priority.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(
            Math.min(2, Runtime.getRuntime().availableProcessors()),
            r -> {
                Thread t = new Thread(r, "CoKStorage-BatchOperation");
                t.setDaemon(true);
                t.setPriority(Thread.NORM_PRIORITY - 1);
                return t;
            }
    );

    /**
     * processed holds one stack per chunk or slot that moved items, so one kind can appear several
     * times; failed holds what could not be moved; totalProcessed is the sum of the processed
     * counts.
     */
    public static class BatchResult {
        public final List<ItemStack> processed;
        public final List<ItemStack> failed;
        public final long totalProcessed;

        public BatchResult(List<ItemStack> processed, List<ItemStack> failed, long totalProcessed) {
            this.processed = processed;
            this.failed = failed;
            this.totalProcessed = totalProcessed;
        }
    }

    public static CompletableFuture<BatchResult> batchInsert(
            @NotNull ResourceHandler<ItemResource> handler,
            @NotNull List<ItemStack> items) {

        return CompletableFuture.supplyAsync(() -> {
            List<ItemStack> processed = new ArrayList<>();
            List<ItemStack> failed = new ArrayList<>();
            long totalProcessed = 0;

            // Merging first means several input stacks of one kind are handled as one summed total
            // by the chunk loop below.
            Map<ItemStack, Long> consolidatedItems = consolidateItems(items);

            for (Map.Entry<ItemStack, Long> entry : consolidatedItems.entrySet()) {
                ItemStack template = entry.getKey();
                long totalCount = entry.getValue();
                long remaining = totalCount;

                while (remaining > 0) {
                    // The long total is cut to at most one max-size stack, which keeps the int
                    // cast in range: 100 items that stack to 64 are tried as 64 and then 36.
                    int batchSize = (int) Math.min(remaining, template.getMaxStackSize());
                    ItemStack batchStack = template.copy();
                    batchStack.setCount(batchSize);

                    // This copy is shrunk as slots accept items, so its final count is what this
                    // chunk could not place.
                    ItemStack remaining_stack = batchStack.copy();
                    ItemResource resource = ItemResource.of(remaining_stack);

                    // One root transaction per chunk, committed after the slot walk, so items
                    // placed in any slot stay placed whether or not the chunk finished.
                    try (Transaction tx = Transaction.openRoot()) {
                        for (int j = 0; j < handler.size(); j++) {
                            int inserted = handler.insert(j, resource, remaining_stack.getCount(), tx);
                            remaining_stack.shrink(inserted);
                            if (remaining_stack.isEmpty()) break;
                        }
                        tx.commit();
                    }

                    // A chunk of 64 with 10 left on the copy counts 54 as inserted and lowers
                    // remaining by 54.
                    long inserted = batchSize - remaining_stack.getCount();
                    if (inserted > 0) {
                        ItemStack processedStack = template.copy();
                        processedStack.setCount((int) inserted);
                        processed.add(processedStack);
                        totalProcessed += inserted;
                        remaining -= inserted;
                    }

                    if (!remaining_stack.isEmpty()) {
                        // Everything not yet inserted failed, this chunk's leftover and the later
                        // chunks alike.
                        remaining_stack.setCount((int) remaining);
                        failed.add(remaining_stack);
                        break;
                    }
                }
            }

            return new BatchResult(processed, failed, totalProcessed);
        }, EXECUTOR);
    }

    /**
     * For each template kind, scans slots in order until its requested amount is met; a slot
     * matches when its item and components equal the template's, whatever the counts. Each slot
     * that gives items adds its own processed stack, and a shortfall becomes one failed stack of
     * the template with the missing count.
     */
    public static CompletableFuture<BatchResult> batchExtract(
            @NotNull ResourceHandler<ItemResource> handler,
            @NotNull Map<ItemStack, Long> requests) {

        return CompletableFuture.supplyAsync(() -> {
            List<ItemStack> processed = new ArrayList<>();
            List<ItemStack> failed = new ArrayList<>();
            long totalProcessed = 0;

            for (Map.Entry<ItemStack, Long> entry : requests.entrySet()) {
                ItemStack template = entry.getKey();
                long requestedAmount = entry.getValue();
                long extracted = 0;

                for (int i = 0; i < handler.size() && extracted < requestedAmount; i++) {
                    ItemResource resource = handler.getResource(i);
                    if (resource != null && ItemStack.isSameItemSameComponents(resource.toStack(1), template)) {
                        // Asks for the smaller of what is still wanted and what the slot holds,
                        // e.g. 50 still wanted from a slot of 64 asks for 50; the result is never
                        // above the slot's int amount, so the cast stays in range.
                        int canExtract = (int) Math.min(
                                requestedAmount - extracted,
                                handler.getAmountAsInt(i)
                        );

                        // Committed at once, so items taken from this slot count as moved
                        // regardless of later slots.
                        try (Transaction tx = Transaction.openRoot()) {
                            int actualExtracted = handler.extract(i, resource, canExtract, tx);
                            tx.commit();

                            if (actualExtracted > 0) {
                                extracted += actualExtracted;

                                ItemStack extractedStack = resource.toStack(actualExtracted);
                                processed.add(extractedStack);
                            }
                        }
                    }
                }

                totalProcessed += extracted;
                // Asking for 100 when only 70 match leaves a failed stack of 30.
                if (extracted < requestedAmount) {
                    ItemStack failedStack = template.copy();
                    failedStack.setCount((int) (requestedAmount - extracted));
                    failed.add(failedStack);
                }
            }

            return new BatchResult(processed, failed, totalProcessed);
        }, EXECUTOR);
    }

    /**
     * Sums counts per kind, skipping empty stacks: stacks of 10 and 20 of one kind give a single
     * key mapped to 30. Keys are found by a linear scan, so the work grows with inputs times
     * distinct kinds.
     */
    private static Map<ItemStack, Long> consolidateItems(@NotNull List<ItemStack> items) {
        Object2LongOpenHashMap<ItemStack> consolidated = new Object2LongOpenHashMap<>();
        // A key seen for the first time reads as 0, so its first put stores just that stack's
        // count.
        consolidated.defaultReturnValue(0);

        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                ItemStack key = findOrCreateKey(consolidated.keySet(), stack);
                consolidated.put(key, consolidated.getLong(key) + stack.getCount());
            }
        }

        return consolidated;
    }

    /**
     * Matches by item and components rather than by the map's own lookup, returning the very key
     * object already in the map; a new key is a one-item copy that the caller's put adds.
     */
    private static ItemStack findOrCreateKey(@NotNull Set<ItemStack> existingKeys, @NotNull ItemStack stack) {
        for (ItemStack existing : existingKeys) {
            if (ItemStack.isSameItemSameComponents(existing, stack)) {
                return existing;
            }
        }
        ItemStack newKey = stack.copy();
        newKey.setCount(1);
        return newKey;
    }

    /**
     * Moves up to maxItems from source to destination. Anything the destination cannot take at all
     * goes to failed whole; a partial insert puts its leftover in failed.
     */
    public static CompletableFuture<BatchResult> smartTransfer(
            @NotNull ResourceHandler<ItemResource> source,
            @NotNull ResourceHandler<ItemResource> destination,
            int maxItems) {

        return CompletableFuture.supplyAsync(() -> {
            List<ItemStack> toTransfer = new ArrayList<>();
            int itemsCollected = 0;

            // Stops collecting at maxItems: with a limit of 100 and two slots of 64, it takes 64
            // and then 36.
            for (int i = 0; i < source.size() && itemsCollected < maxItems; i++) {
                ItemResource resource = source.getResource(i);
                int amount = source.getAmountAsInt(i);

                if (resource != null && amount > 0) {
                    int canTake = Math.min(amount, maxItems - itemsCollected);

                    // Simulated extraction: the transaction is never committed
                    int extracted;
                    try (Transaction tx = Transaction.openRoot();
                         Transaction nested = Transaction.open(tx)) {
                        // The amount the extract would give, not the slot amount, decides what is
                        // collected, so limits the source puts on extraction are respected.
                        extracted = source.extract(i, resource, canTake, nested);
                    }

                    if (extracted > 0) {
                        ItemStack stack = resource.toStack(extracted);
                        toTransfer.add(stack);
                        itemsCollected += extracted;
                    }
                }
            }

            List<ItemStack> processed = new ArrayList<>();
            List<ItemStack> failed = new ArrayList<>();
            long totalProcessed = 0;

            for (ItemStack stack : toTransfer) {
                // What the destination would take, found by an insert that is rolled back, so no
                // more is extracted than can be placed.
                int canInsert = 0;
                try (Transaction simulation = Transaction.openRoot()) {
                    // Each slot is offered only what earlier slots did not take, and all inserts
                    // share one uncommitted transaction so later slots see the earlier simulated
                    // inserts.
                    for (int j = 0; j < destination.size() && canInsert < stack.getCount(); j++) {
                        canInsert += destination.insert(j, ItemResource.of(stack), stack.getCount() - canInsert, simulation);
                    }
                }
                if (canInsert > 0) {
                    // This extraction is real and may return less than canInsert;
                    // extractFromSource searches by item, so it can draw from any matching source
                    // slot.
                    ItemStack actualExtracted = extractFromSource(source, stack, canInsert);

                    if (!actualExtracted.isEmpty()) {
                        ItemStack remaining = actualExtracted.copy();
                        ItemResource resource = ItemResource.of(remaining);

                        // The real insert repeats the slot walk and commits; with 40 extracted and
                        // 35 placed, the 5 left go to failed.
                        try (Transaction tx = Transaction.openRoot()) {
                            for (int j = 0; j < destination.size(); j++) {
                                int inserted = destination.insert(j, resource, remaining.getCount(), tx);
                                remaining.shrink(inserted);
                                if (remaining.isEmpty()) break;
                            }
                            tx.commit();
                        }

                        int actualInserted = actualExtracted.getCount() - remaining.getCount();
                        if (actualInserted > 0) {
                            ItemStack processedStack = stack.copy();
                            processedStack.setCount(actualInserted);
                            processed.add(processedStack);
                            totalProcessed += actualInserted;
                        }

                        if (!remaining.isEmpty()) {
                            failed.add(remaining);
                        }
                    }
                } else {
                    // Nothing of this stack fits in the destination, so the whole collected stack
                    // is reported failed and nothing is extracted for it.
                    failed.add(stack);
                }
            }

            return new BatchResult(processed, failed, totalProcessed);
        }, EXECUTOR);
    }

    /**
     * Takes up to amount of the template's kind from the first source slot that gives any,
     * committing each attempt; it stops there, so the result can be smaller than amount even when
     * later slots hold more.
     */
    private static ItemStack extractFromSource(
            @NotNull ResourceHandler<ItemResource> source,
            @NotNull ItemStack template,
            int amount
    ) {
        ItemResource resource = ItemResource.of(template);

        for (int i = 0; i < source.size(); i++) {
            try (Transaction tx = Transaction.openRoot()) {
                int extracted = source.extract(i, resource, amount, tx);
                tx.commit();
                if (extracted > 0) {
                    return resource.toStack(extracted);
                }
            }
        }

        return ItemStack.EMPTY;
    }

    /**
     * Stops the shared pool from taking new work while queued tasks still run; later calls to the
     * batch methods throw the executor's rejection.
     */
    public static void shutdown() {
        EXECUTOR.shutdown();
    }
}
