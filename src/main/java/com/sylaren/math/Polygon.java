package com.sylaren.math;

import android.graphics.Matrix;

/**
 * A polygon held as an ordered vertex array, with an implicit closing edge from the last vertex
 * back to the first.
 */
public class Polygon {

	private Point[] mPoints;

	public void setPoints(Point[] points) {
		this.mPoints = points;
	}

	public Point[] getPoints() {
		return this.mPoints;
	}

	public Polygon(Point[] pointArray) {
		mPoints = pointArray;
	}

	// Check if polygon contains a point (even-odd ray casting)
	public boolean contains(Point test) {
		int i, j;
		boolean result = false;
		// j trails i by one, so the first pass tests the closing edge (last, first) and every edge
		// is visited exactly once.
		for (i = 0, j = mPoints.length - 1; i < mPoints.length; j = i++) {
			// The half-open test counts a vertex lying exactly on the ray's height for only one of
			// its two edges, so the crossing is not counted twice; horizontal edges never pass,
			// which also keeps the divisor below non-zero.
			if ((mPoints[i].y <= test.y && test.y < mPoints[j].y) || (mPoints[j].y <= test.y && test.y < mPoints[i].y)) {
				// X where the edge crosses the ray's height; a crossing to the right of the test
				// point flips the parity. With fewer than three points no edge spans a height
				// range, so the result is false.
				if (test.x < (mPoints[j].x - mPoints[i].x) * (test.y - mPoints[i].y) / (mPoints[j].y - mPoints[i].y) + mPoints[i].x) {
					if (result) {
						result = false;
					} else {
						result = true;
					}
				}
			}
		}
		return result;
	}

	// checks if two polygons intersect
	// by checking if they contain one another's vertices
	public boolean DoesPolygonIntersectPolygon(Polygon polygon) {

		// check if this poly contains
		// any points of the supplied poly
		for (int i = 0; i < polygon.getPoints().length; i++) {
			// Only vertices are tested, so two shapes that cross without either holding a vertex
			// of the other, such as a plus sign made of two rectangles, report false.
			Point point = new Point(polygon.getPoints()[i].x, polygon.getPoints()[i].y);
			if (this.contains(point))
				return true;
		}

		// check if the supplied poly contains
		// any points of this poly
		for (int i = 0; i < this.getPoints().length; i++) {
			Point point = new Point(this.getPoints()[i].x, this.getPoints()[i].y);
			if (polygon.contains(point))

				return true;
		}

		return false;
	}

	public Polygon getTransformedPolygon(Matrix matrix) {

		// The result always has as many points as this polygon, in the same order; this polygon is
		// left unchanged.
		Point[] newPoints = new Point[mPoints.length];

		for (int i = 0; i < mPoints.length; i++) {
			// build a source and destination float[]
			// these will be the same length
			// no other points will be in these float[]
			// BECAUSE we built the float[] by hand here
			// the functions for mapping points
			// ASSUMES the floats are x,y pairs
			float[] source = { mPoints[i].x, mPoints[i].y };

			float[] destination = new float[2];

			// mapPoints reads the source as x,y pairs, so a two-element array maps exactly one
			// point.
			matrix.mapPoints(destination, source);

			// put the 2 floats into a point
			Point point = new Point(destination[0], destination[1]);

			// add it in
			newPoints[i] = point;

		}

		return new Polygon(newPoints);
	}
}
