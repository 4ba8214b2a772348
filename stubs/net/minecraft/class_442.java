/* Stand-in for Minecraft's TitleScreen (host part; not the mod). */
package net.minecraft;

/** The title screen. */
public final class class_442 extends class_437 {

    public class_442() {
        super(class_2561.method_43470("Minecraft"));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51439(field_22793, field_22785,
                (field_22789 - field_22793.method_27525(field_22785)) / 2, 30, 0xFFFFFFFF, true);
    }
}
