package com.sylaren.math;

/**
 * A 2-D point (screen or canvas coordinates), used for touches and polygon vertices.
 */
public class Point {

	/**
	 * The fields are final, so a point never changes; distance and midPoint return values and
	 * never modify this point.
	 */
	public final float x;
	public final float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	// Euclidean distance to the other point
	public float distance(Point point) {
		return (float) Math.hypot(point.x - x, point.y - y);
	}

	// The point halfway between this point and the other one
	public Point midPoint(Point point) {
		return new Point((x + point.x) / 2, (y + point.y) / 2);
	}
}
