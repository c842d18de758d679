// Stand-in for Minecraft's DataComponentPatch: the components a stack sets on top of its item's
// defaults, saved by component id.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch input) {
            Map<String, T> fields = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> e : input.values.entrySet()) {
                if (e.getKey().isTransient()) continue;
                DataResult<T> value = ((Codec) e.getKey().codec()).encodeStart(ops, e.getValue());
                if (value.isError()) return value;
                fields.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()).toString(), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(fields));
        }

        @Override
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            // Only set components are read; the game's patch also holds removals as keys starting
            // with "!", which this stub has no place for.
            return ops.getMap(input).flatMap(fields -> {
                Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : fields.entrySet()) {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(e.getKey()));
                    if (type == null || type.isTransient()) return DataResult.error(() -> "Unknown component " + e.getKey());
                    DataResult<?> value = type.codec().parse(ops, e.getValue());
                    if (value.isError()) return DataResult.error(value::message);
                    values.put(type, value.getOrThrow());
                }
                return DataResult.success(new DataComponentPatch(values));
            });
        }
    };

    final Map<DataComponentType<?>, Object> values;

    DataComponentPatch(Map<DataComponentType<?>, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public static DataComponentPatch of(Map<DataComponentType<?>, Object> values) {
        return values.isEmpty() ? EMPTY : new DataComponentPatch(values);
    }

    public Map<DataComponentType<?>, Object> values() {
        return values;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch p && p.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
