package dev.nexus.evolution.core;

/** An immutable point in the world, in block units. */
public record Position(double x, double y, double z) {

    public double distanceTo(Position other) {
        return Math.sqrt(squaredDistanceTo(other));
    }

    public double squaredDistanceTo(Position other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Distance on the x/z plane only, ignoring height. */
    public double horizontalDistanceTo(Position other) {
        double dx = x - other.x;
        double dz = z - other.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** The block coordinates, floored, e.g. {@code "12, 64, -3"}. */
    public String shortString() {
        return (long) Math.floor(x) + ", " + (long) Math.floor(y) + ", " + (long) Math.floor(z);
    }
}
