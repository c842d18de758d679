// Stand-in for Minecraft's GuiGraphicsExtractor: draws nothing; records the texts, item stacks,
// textures and tooltip it is asked to draw, so a run can read what a screen shows. What falls outside
// the scissor box is not recorded.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    public record DrawnText(String text, int x, int y, int color) {
    }

    public record DrawnItem(ItemStack stack, int x, int y) {
    }

    public final List<DrawnText> texts = new ArrayList<>();
    public final List<DrawnItem> items = new ArrayList<>();
    public final List<Identifier> textures = new ArrayList<>();
    public Component tooltip;
    private final Deque<int[]> scissors = new ArrayDeque<>();

    /**
     * Tests only y against the innermost box's top and bottom, ignoring x and any outer box,
     * whereas the game's scissor clips on both axes to the intersection of all nested boxes.
     */
    private boolean visible(int y) {
        int[] box = scissors.peek();
        return box == null || (y >= box[1] && y < box[3]);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (visible(y)) texts.add(new DrawnText(text, x, y, color));
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text.text(), x, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x - font.width(text) / 2, y, color, true);
    }

    public void textWithWordWrap(Font font, FormattedText text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            text(font, line, x, y, color);
            y += font.lineHeight;
        }
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    private final org.joml.Matrix3x2fStack pose = new org.joml.Matrix3x2fStack(16);

    public org.joml.Matrix3x2fStack pose() {
        return pose;
    }

    /** The count and damage bar drawn over an item (recorded as the count text). */
    public void itemDecorations(Font font, ItemStack stack, int x, int y, String countText) {
        if (countText != null && !countText.isEmpty()) text(font, countText, x, y, 0xFFFFFFFF);
    }

    public void item(ItemStack stack, int x, int y) {
        if (visible(y)) items.add(new DrawnItem(stack, x, y));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        if (visible(y)) textures.add(texture);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        if (visible(y)) textures.add(texture);
    }

    public void blit(Identifier texture, int x1, int y1, int x2, int y2, float u0, float u1, float v0, float v1) {
        if (visible(y1)) textures.add(texture);
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip = text;
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        tooltip = Component.literal(String.join("\n", lines.stream().map(FormattedCharSequence::text).toList()));
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissors.push(new int[]{x1, y1, x2, y2});
    }

    public void disableScissor() {
        scissors.pop();
    }

    /** Whether any recorded text contains the given string. */
    public boolean shows(String text) {
        return texts.stream().anyMatch(t -> t.text().contains(text));
    }
}
