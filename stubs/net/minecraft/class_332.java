/* Stand-in for Minecraft's DrawContext (host part; not the mod). */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Records one frame: every text and fill, at screen pixels after the current matrix.
 * Text whose anchor lies outside the active scissor rectangle is clipped.
 */
public final class class_332 {

    /** A drawn text. */
    public record Text(String string, int x, int y, int color) {
    }

    /** A drawn fill, corners in screen pixels. */
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Text> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();

    class_332() {
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /**
     * The shadow flag is ignored, while Minecraft draws a darker copy one pixel down and right.
     */
    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        int[] at = transform(x, y);
        int[] scissor = scissors.peek();
        // Only the anchor is tested, while Minecraft clips by pixel, so partly visible text would
        // still show.
        if (scissor == null || at[0] >= scissor[0] && at[0] < scissor[2] && at[1] >= scissor[1] && at[1] < scissor[3]) {
            texts.add(new Text(text, at[0], at[1], color));
        }
        return x + renderer.method_1727(text);
    }

    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(renderer, text.getString(), x, y, color, shadow);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        int[] from = transform(x1, y1);
        int[] to = transform(x2, y2);
        fills.add(new Fill(from[0], from[1], to[0], to[1], color));
    }

    /** Clips to the rectangle, within any scissor already active. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] from = transform(x1, y1);
        int[] to = transform(x2, y2);
        int[] rect = {from[0], from[1], to[0], to[1]};
        int[] outer = scissors.peek();
        if (outer != null) {
            rect = new int[] {Math.max(rect[0], outer[0]), Math.max(rect[1], outer[1]),
                    Math.min(rect[2], outer[2]), Math.min(rect[3], outer[3])};
        }
        scissors.push(rect);
    }

    public void method_44380() {
        scissors.pop();
    }

    private int[] transform(int x, int y) {
        Vector2f point = matrices.transformPosition(x, y, new Vector2f());
        return new int[] {Math.round(point.x), Math.round(point.y)};
    }

    // ---- Driver ------------------------------------------------------------

    public List<Text> texts() {
        return List.copyOf(texts);
    }

    public List<Fill> fills() {
        return List.copyOf(fills);
    }

    /** The first text containing {@code fragment}, top to bottom, then left to right. */
    public Optional<Text> find(String fragment) {
        return texts.stream()
                .filter(text -> text.string().contains(fragment))
                .min(Comparator.comparingInt(Text::y).thenComparingInt(Text::x));
    }

    /** The recorded text: one line per distinct y, top to bottom, pieces left to right. */
    public String dump() {
        return texts.stream()
                .collect(Collectors.groupingBy(Text::y, TreeMap::new, Collectors.toList()))
                .values().stream()
                .map(line -> line.stream()
                        .sorted(Comparator.comparingInt(Text::x))
                        .map(Text::string)
                        .collect(Collectors.joining("  ")))
                .collect(Collectors.joining("\n"));
    }
}
