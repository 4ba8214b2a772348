/* Stand-in for Fabric API's Screens (host part; not the mod). */
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.class_339;
import net.minecraft.class_437;

/** Access to a screen's parts. */
public final class Screens {

    private Screens() {
    }

    /** The screen's live button list: a button added here is drawn and clickable. */
    public static List<class_339> getButtons(class_437 screen) {
        return screen.buttons;
    }
}
