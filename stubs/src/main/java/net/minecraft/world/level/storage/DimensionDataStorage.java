// Stand-in for Minecraft's DimensionDataStorage: one level's saved data, loaded through each
// type's codec from data/<namespace>/<path>.dat (gzip NBT, the value under "data") and saved when dirty.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    private Path fileOf(SavedDataType<?> type) {
        return dataFolder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".dat");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, t -> {
            Path file = fileOf(type);
            if (!Files.exists(file)) return type.constructor().get();
            try {
                CompoundTag root = NbtIo.readCompressed(file);
                // Parses the value under "data" without data fixing, so the type's dataFixType
                // goes unused, whereas the game upgrades older files first.
                return type.codec().parse(NbtOps.INSTANCE, root.get("data")).getOrThrow();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveAndJoin() {
        cache.forEach((type, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            // No data version is written beside "data", though the game adds one.
            root.put("data", (net.minecraft.nbt.Tag) ((SavedDataType) type).codec().encodeStart(NbtOps.INSTANCE, data).getOrThrow());
            try {
                NbtIo.writeCompressed(root, fileOf(type));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }
}
