// Stand-in for blaze3d's Window: the game window's scaled size (no window is opened).
package com.mojang.blaze3d.platform;

public class Window {
}
