package org.ixlafen.library.wiki;

/** A mod's wiki colours (0xRRGGBB): page background, accent, highlight. */
public record ModTheme(int background, int accent, int highlight) {}
