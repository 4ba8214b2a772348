/* Stand-in for Minecraft's ClickableWidget (host part; not the mod). */
package net.minecraft;

/** A widget with a box and a label; a left click inside presses it. */
public abstract class class_339 {

    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final class_2561 message;

    class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** render: the box, then the centred label. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        class_327 renderer = class_310.method_1551().field_1772;
        context.method_25294(x, y, x + width, y + height, 0xFF6F6F6F);
        context.method_51439(renderer, message, x + (width - renderer.method_27525(message)) / 2,
                y + (height - 8) / 2, 0xFFFFFFFF, true);
    }

    /** mouseClicked. */
    public boolean method_25402(class_11909 click, boolean doubled) {
        // There is no active or visible check here, unlike Minecraft's widgets.
        if (click.method_74245() != 0 || click.x < x || click.y < y || click.x >= x + width || click.y >= y + height) {
            return false;
        }
        press();
        return true;
    }

    abstract void press();
}
