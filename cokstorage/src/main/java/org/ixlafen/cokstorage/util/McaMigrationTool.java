/*
 * Rewrites Anvil region files offline, outside the game. migrateRegionFolder copies each .mca file
 * into a fresh backup folder beside the region folder, then hands it to migrateMcaFile. That
 * method parses the 8 KiB location and timestamp header, inflates each chunk's NBT and lets
 * migrateChunkNbt move crystal items in place. Only a file with at least one changed chunk is
 * rebuilt by writeRegionFile, which re-deflates the parsed chunks, packs them back to back from
 * sector 2 and recomputes the location table. Problems are printed to standard error and do not
 * stop the remaining files.
 */
package org.ixlafen.cokstorage.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;

/**
 * Standalone tool to migrate .mca region files from old data format to new format.
 * Run this after updating CoKStorage to migrate inventory data from "inventory" to "Items" tag.
 * 
 * Usage:
 * 1. Close Minecraft completely
 * 2. Navigate to your world folder (saves/NewWorld/region)
 * 3. Run: java McaMigrationTool <path_to_region_folder>
 */
public class McaMigrationTool {
    
    /**
     * Only the first argument is used; with none, usage is printed and nothing runs.
     */
    public static void main(String[] args) {
        if (args.length < 1) {
            System.out.println("Usage: java McaMigrationTool <world_region_folder>");
            System.out.println("Example: java McaMigrationTool \"C:/minecraft/saves/MyWorld/region\"");
            return;
        }
        
        String regionFolder = args[0];
        migrateRegionFolder(regionFolder);
    }
    
    /**
     * Callback interface for progress updates
     */
    public interface ProgressCallback {
        /**
         * current is the number of files finished before this message, and total is the count of
         * .mca files found.
         */
        void onProgress(int current, int total, String message);
    }
    
    /**
     * Runs the same migration without progress reporting.
     */
    public static void migrateRegionFolder(String regionFolderPath) {
        migrateRegionFolder(regionFolderPath, null);
    }
    
    /**
     * With three files, the callback sees 0/3, 1/3 and 2/3 before each file, then 3/3 when done.
     */
    public static void migrateRegionFolder(String regionFolderPath, ProgressCallback callback) {
        Path regionPath = Paths.get(regionFolderPath);
        
        // A missing or non-directory path returns before any backup folder is created.
        if (!Files.exists(regionPath) || !Files.isDirectory(regionPath)) {
            System.err.println("Error: Region folder not found: " + regionFolderPath);
            return;
        }
        
        System.out.println("Starting MCA migration for: " + regionFolderPath);
        System.out.println("Creating backup folder...");
        
        // Create backup folder next to the region folder
        Path backupPath = regionPath.toAbsolutePath().getParent().resolve("region_backup_" + System.currentTimeMillis());
        // The folder name carries the current time in milliseconds, so each run backs up into its
        // own folder next to the region folder.
        try {
            Files.createDirectories(backupPath);
        } catch (IOException e) {
            System.err.println("Failed to create backup folder: " + e.getMessage());
            return;
        }
        
        int filesProcessed = 0;
        int filesModified = 0;
        
        // Collect all .mca files
        List<Path> mcaFiles = new ArrayList<>();
        // This is a non-recursive glob; names are gathered first so the total is known before the
        // first progress call.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(regionPath, "*.mca")) {
            stream.forEach(mcaFiles::add);
        } catch (IOException e) {
            System.err.println("Error listing region files: " + e.getMessage());
            return;
        }
        
        int totalFiles = mcaFiles.size();
        
        for (Path mcaFile : mcaFiles) {
            System.out.println("\nProcessing: " + mcaFile.getFileName());
            if (callback != null) {
                callback.onProgress(filesProcessed, totalFiles, "Migrating " + mcaFile.getFileName());
            }
            
            try {
                // Backup original
                Path backupFile = backupPath.resolve(mcaFile.getFileName());
                // The copy comes first; if it throws, the catch below skips migrating that file.
                Files.copy(mcaFile, backupFile, StandardCopyOption.REPLACE_EXISTING);
                
                // Process the .mca file
                boolean modified = migrateMcaFile(mcaFile);
                if (modified) {
                    filesModified++;
                }
                
            } catch (IOException e) {
                // Only the backup copy reaches here, since migrateMcaFile catches its own
                // exceptions.
                System.err.println("Error backing up file: " + e.getMessage());
            }
            
            // Counted whether or not the file was backed up or changed.
            filesProcessed++;
        }
        
        if (callback != null) {
            callback.onProgress(totalFiles, totalFiles, "Migration complete");
        }
        
        System.out.println("\n=== Migration Complete ===");
        System.out.println("Files processed: " + filesProcessed);
        System.out.println("Files modified: " + filesModified);
        System.out.println("Backup location: " + backupPath);
    }
    
    /**
     * Reads the whole file into memory and returns whether any chunk in it was migrated.
     */
    private static boolean migrateMcaFile(Path mcaFile) {
        boolean modified = false;
        
        try {
            // Read the .mca file
            byte[] data = Files.readAllBytes(mcaFile);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            
            // Read header - 1024 chunk locations (4 bytes each = 4096 bytes)
            int[] locations = new int[1024];
            int[] timestamps = new int[1024];
            
            for (int i = 0; i < 1024; i++) {
                locations[i] = dis.readInt();
            }
            // The second 4096-byte table holds one timestamp per chunk slot, which is kept for the
            // rewrite.
            for (int i = 0; i < 1024; i++) {
                timestamps[i] = dis.readInt();
            }
            
            // Process each chunk
            List<ChunkData> chunks = new ArrayList<>();
            
            for (int i = 0; i < 1024; i++) {
                // A zero entry means no chunk is stored in that slot.
                if (locations[i] == 0) continue;
                
                // The upper 24 bits give the start sector and the low 8 bits give the sector
                // count: 0x000203 means byte 8192 and 3 sectors (12288 bytes).
                int offset = (locations[i] >> 8) * 4096;
                int sectorCount = locations[i] & 0xFF;
                
                // Entries that point past the end of the file are skipped.
                if (offset + 4 > data.length) continue;
                
                // The stream window covers this chunk's sectors, and the stream clamps it to the
                // end of the array.
                ByteArrayInputStream chunkStream = new ByteArrayInputStream(data, offset, sectorCount * 4096);
                DataInputStream chunkDis = new DataInputStream(chunkStream);
                
                int length = chunkDis.readInt();
                byte compressionType = chunkDis.readByte();
                
                // length counts the compression byte plus the payload, so the payload read is
                // length - 1 bytes; for example, 1500 gives 1499.
                if (length <= 0 || length > sectorCount * 4096) continue;
                
                // Read compressed data
                byte[] chunkData = new byte[length - 1];
                chunkDis.readFully(chunkData);
                
                // Decompress (assume zlib - type 2)
                InflaterInputStream inflater = new InflaterInputStream(
                    new ByteArrayInputStream(chunkData));
                
                // Read NBT
                CompoundTag chunkNbt = NbtIo.read(new DataInputStream(inflater));
                
                // Migrate the NBT
                boolean chunkModified = migrateChunkNbt(chunkNbt);
                // Both branches keep the chunk because writeRegionFile builds the new file only
                // from this list.
                if (chunkModified) {
                    modified = true;
                    chunks.add(new ChunkData(i, chunkNbt, compressionType));
                } else {
                    chunks.add(new ChunkData(i, chunkNbt, compressionType));
                }
            }
            
            // Files with nothing to migrate are not rewritten.
            if (modified) {
                // Write back the file
                writeRegionFile(mcaFile, locations, timestamps, chunks);
                System.out.println("  Migrated block entities in " + mcaFile.getFileName());
            }
            
        } catch (Exception e) {
            System.err.println("  Error migrating " + mcaFile.getFileName() + ": " + e.getMessage());
            e.printStackTrace();
        }
        
        return modified;
    }
    
    /**
     * Returns true if at least one crystal entry in the chunk's block_entities list was changed in
     * place.
     */
    private static boolean migrateChunkNbt(CompoundTag chunkNbt) {
        boolean modified = false;
        
        // Check for block entities in the chunk
        if (!chunkNbt.contains("block_entities")) {
            return false;
        }
        
        // getList yields an empty Optional when the tag has another type, and that case is treated
        // like a missing list.
        ListTag blockEntities = chunkNbt.getList("block_entities").orElse(null);
        if (blockEntities == null) return false;
        
        for (int i = 0; i < blockEntities.size(); i++) {
            CompoundTag entity = blockEntities.getCompound(i).orElse(null);
            if (entity == null) continue;
            
            // Entries without an id match no migration.
            String id = entity.getString("id").orElse("");
            
            // Check if it's a storage crystal entity with old format
            if (id.equals("cokstorage:storage_crystal_entity") && entity.contains("inventory")) {
                CompoundTag inventory = entity.getCompound("inventory").orElse(null);
                if (inventory != null && inventory.contains("Items")) {
                    // Migrate from inventory.Items to Items
                    ListTag items = inventory.getList("Items").orElse(null);
                    // An empty list leaves the entry untouched: inventory stays and no DataVersion
                    // is set.
                    if (items != null && items.size() > 0) {
                        // For example, an entry with inventory:{Items:[3 stacks]} ends up with
                        // Items:[3 stacks] and DataVersion:4, with the same list object moved up a
                        // level.
                        entity.put("Items", items);
                        entity.remove("inventory");
                        // Overwrites any DataVersion already in the entity tag.
                        entity.putInt("DataVersion", 4); // Mark as migrated
                        modified = true;
                        // Missing coordinates print as 0.
                        System.out.println("    Migrated crystal at " + 
                            entity.getInt("x").orElse(0) + "," + 
                            entity.getInt("y").orElse(0) + "," + 
                            entity.getInt("z").orElse(0) + 
                            " (" + items.size() + " items)");
                    }
                }
            }
        }
        
        return modified;
    }
    
    /**
     * Rebuilds the region in memory and writes it in one call, replacing the whole file.
     */
    private static void writeRegionFile(Path mcaFile, int[] locations, int[] timestamps, List<ChunkData> chunks) throws IOException {
        // Header is 8KB (2 sectors)
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        
        // Write placeholder for header
        for (int i = 0; i < 1024; i++) dos.writeInt(0);
        // The zero placeholder makes baos.size() include the 8192-byte header, so the first chunk
        // lands at sector 2.
        for (int i = 0; i < 1024; i++) dos.writeInt(timestamps[i]);
        
        // Write chunks
        int[] newLocations = new int[1024];
        
        for (ChunkData chunk : chunks) {
            // This is always a multiple of 4096 because the header and every earlier chunk were
            // padded to whole sectors.
            int currentOffset = baos.size();
            
            // Prepare chunk data
            ByteArrayOutputStream chunkBaos = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(chunkBaos);
            NbtIo.write(chunk.nbt, new DataOutputStream(deflater));
            // finish writes the rest of the deflate stream before the bytes are taken, and close
            // then releases the deflater.
            deflater.finish();
            deflater.close();
            
            byte[] compressedData = chunkBaos.toByteArray();
            // The stored length counts the compression byte that follows it.
            int length = compressedData.length + 1;
            
            // Write chunk header
            dos.writeInt(length);
            // The compression byte read from the file is written back unchanged.
            dos.writeByte(chunk.compressionType);
            dos.write(compressedData);
            
            // Pad to 4096-byte boundary
            int padding = (4096 - ((compressedData.length + 5) % 4096)) % 4096;
            for (int i = 0; i < padding; i++) {
                dos.writeByte(0);
            }
            
            // Record location
            int sectorOffset = currentOffset / 4096;
            // Counts whole sectors used, which is 1 for both examples above.
            int sectorCount = (compressedData.length + 5 + padding) / 4096;
            // Packed the same way as the locations read earlier.
            newLocations[chunk.index] = (sectorOffset << 8) | sectorCount;
        }
        
        // Write final file
        byte[] fileData = baos.toByteArray();
        
        // Write header
        ByteArrayOutputStream finalBaos = new ByteArrayOutputStream();
        DataOutputStream finalDos = new DataOutputStream(finalBaos);
        
        // The real location table replaces the zero placeholder.
        for (int i = 0; i < 1024; i++) {
            finalDos.writeInt(newLocations[i]);
        }
        for (int i = 0; i < 1024; i++) {
            finalDos.writeInt(timestamps[i]); // Keep original timestamps
        }
        
        // Append chunk data
        finalDos.write(fileData, 8192, fileData.length - 8192);
        
        // Write to file
        Files.write(mcaFile, finalBaos.toByteArray());
    }
    
    /**
     * One parsed chunk: its slot in the 1024-entry header, its NBT and its compression byte.
     */
    private static class ChunkData {
        final int index;
        final CompoundTag nbt;
        final byte compressionType;
        
        ChunkData(int index, CompoundTag nbt, byte compressionType) {
            this.index = index;
            this.nbt = nbt;
            this.compressionType = compressionType;
        }
    }
}
