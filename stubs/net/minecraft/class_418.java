/* Stand-in for Minecraft's DeathScreen (host part; not the mod). */
package net.minecraft;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.transformer.Injections;

/** The death screen: title, death message and a Respawn button. Its constructor runs the injections at RETURN. */
public final class class_418 extends class_437 {

    private final class_2561 message;
    private final class_746 player;

    public class_418(class_2561 message, boolean hardcore, class_746 player) {
        super(class_2561.method_43470(hardcore ? "Game Over!" : "You Died!"));
        this.message = message;
        this.player = player;
        Injections.run(this, "<init>", "RETURN", new CallbackInfo(), message, hardcore, player);
    }

    @Override
    protected void method_25426() {
        // Only a Respawn button is added here, and it is usable at once; the game's death screen
        // also has a title-screen button.
        buttons.add(class_4185.method_46430(class_2561.method_43470("Respawn"), button -> {
            player.respawn();
            field_22787.method_1507(null);
        }).method_46434(field_22789 / 2 - 100, field_22790 / 4 + 72, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        drawCentred(context, field_22785, 30);
        if (message != null) {
            drawCentred(context, message, 85);
        }
    }

    private void drawCentred(class_332 context, class_2561 text, int y) {
        context.method_51439(field_22793, text, (field_22789 - field_22793.method_27525(text)) / 2, y, 0xFFFFFFFF, true);
    }
}
