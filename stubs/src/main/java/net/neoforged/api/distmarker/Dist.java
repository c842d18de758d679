// Stand-in for NeoForge's Dist: which side a start runs.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
