/*
 * Keeps one storage crystal's record: its id, slot size, loaded flag, last known block position
 * and a journal of StorageOperation entries. Operations are appended with addJournalEntry and
 * taken all at once by drainJournal; the journal is a concurrent deque, so appends and drains may
 * run on different threads. toNBT and fromNBT turn the whole record, journal included, into a
 * CompoundTag and back, passing the registries provider on to each operation.
 */
package org.ixlafen.cokstorage.network;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class CrystalState {
    private final UUID crystalId;
    private BlockPos position;
    private boolean loaded;
    private final Deque<StorageOperation> journal;
    private int size;

    public CrystalState(UUID crystalId, int size) {
        this.crystalId = crystalId;
        this.size = size;
        this.loaded = false;
        this.journal = new ConcurrentLinkedDeque<>();
    }

    public UUID getCrystalId() {
        return crystalId;
    }

    public BlockPos getPosition() {
        return position;
    }

    public void setPosition(BlockPos position) {
        this.position = position;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void addJournalEntry(StorageOperation operation) {
        journal.addLast(operation);
        // The size is checked after the append, so at the 10001st entry the oldest is dropped and
        // the latest 10000 stay.
        if (journal.size() > 10000) {
            LogUtils.getLogger().warn("Journal for crystal {} exceeded 10000 entries, removing oldest", crystalId);
            journal.removeFirst();
        }
    }

    public List<StorageOperation> drainJournal() {
        // Takes entries one by one, so an entry appended meanwhile is either returned or stays
        // for the next drain.
        List<StorageOperation> operations = new ArrayList<>();
        for (StorageOperation operation; (operation = journal.pollFirst()) != null; ) {
            operations.add(operation);
        }
        return operations;
    }

    public int getJournalSize() {
        return journal.size();
    }

    public boolean hasJournal() {
        return !journal.isEmpty();
    }

    public CompoundTag toNBT(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("crystalId", crystalId.toString());
        tag.putInt("size", size);
        tag.putBoolean("loaded", loaded);

        // With no position, no coordinate keys are written, and fromNBT then leaves position null.
        if (position != null) {
            tag.putInt("posX", position.getX());
            tag.putInt("posY", position.getY());
            tag.putInt("posZ", position.getZ());
        }

        ListTag journalList = new ListTag();
        for (StorageOperation op : journal) {
            journalList.add(op.toNBT(registries));
        }
        tag.put("journal", journalList);
        // The saved count lets fromNBT notice entries that fail to decode.
        tag.putInt("journalSize", journal.size());

        return tag;
    }

    public static CrystalState fromNBT(CompoundTag tag, HolderLookup.Provider registries) {
        // A missing or empty id yields null rather than a state; a non-empty id that is not a UUID
        // makes UUID.fromString throw.
        String crystalIdStr = tag.getString("crystalId").orElse("");
        if (crystalIdStr.isEmpty()) {
            return null;
        }

        UUID crystalId = UUID.fromString(crystalIdStr);
        // Size defaults to 54 when the key is absent.
        int size = tag.getInt("size").orElse(54);
        CrystalState state = new CrystalState(crystalId, size);

        state.loaded = tag.getBoolean("loaded").orElse(false);

        // Only posX is tested, so a missing posY or posZ then reads as 0.
        if (tag.contains("posX")) {
            state.position = new BlockPos(
                tag.getInt("posX").orElse(0),
                tag.getInt("posY").orElse(0),
                tag.getInt("posZ").orElse(0)
            );
        }

        tag.getList("journal").ifPresent(journalList -> {
            for (int i = 0; i < journalList.size(); i++) {
                journalList.getCompound(i).ifPresent(compTag -> {
                    StorageOperation op = StorageOperation.fromNBT(compTag, registries);
                    // Operations that decode to null are skipped, which shortens the journal.
                    if (op != null) {
                        state.journal.addLast(op);
                    }
                });
            }
        });

        int expectedJournalSize = tag.getInt("journalSize").orElse(0);
        // A mismatch only logs; for example, three saved entries with one unreadable give a
        // two-entry journal and a warning expecting 3.
        if (state.journal.size() != expectedJournalSize) {
            LogUtils.getLogger().warn("Journal size mismatch for crystal {}: expected {}, got {}",
                crystalId, expectedJournalSize, state.journal.size());
        }

        return state;
    }
}
