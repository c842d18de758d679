// Stand-in for Minecraft's Identifier: a namespaced id "namespace:path".
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final com.mojang.serialization.Codec<Identifier> CODEC = com.mojang.serialization.Codec.STRING.xmap(Identifier::parse, Identifier::toString);
    public static final net.minecraft.network.codec.StreamCodec<io.netty.buffer.ByteBuf, Identifier> STREAM_CODEC =
            net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8.map(Identifier::parse, Identifier::toString);

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier(DEFAULT_NAMESPACE, path);
    }

    /**
     * This stub does no character check, where the game throws on an invalid id. Also, ":path"
     * gives an empty namespace here but the minecraft namespace in the game.
     */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? withDefaultNamespace(id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
