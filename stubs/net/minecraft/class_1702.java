/* Stand-in for Minecraft's HungerManager (host part; not the mod). */
package net.minecraft;

/** The player's food level. */
public final class class_1702 {

    private int foodLevel = 20;

    class_1702() {
    }

    public int method_7586() {
        return foodLevel;
    }

    /** Driver: sets the food level. */
    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }
}
