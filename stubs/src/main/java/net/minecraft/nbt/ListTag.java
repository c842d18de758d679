// Stand-in for Minecraft's ListTag: a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Optional;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        // Only the first element's type id is written and nothing checks that the rest share it,
        // while Minecraft's ListTag keeps one element type per list.
        out.writeByte(isEmpty() ? TAG_END : get(0).getId());
        out.writeInt(size());
        for (Tag tag : this) tag.write(out);
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : this) copy.add(tag.copy());
        return copy;
    }

    public Optional<CompoundTag> getCompound(int index) {
        return index < size() && get(index) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public Optional<int[]> getIntArray(int index) {
        return index < size() && get(index) instanceof IntArrayTag a ? Optional.of(a.getAsArray()) : Optional.empty();
    }

    public Optional<String> getString(int index) {
        return index < size() ? get(index).asString() : Optional.empty();
    }
}
