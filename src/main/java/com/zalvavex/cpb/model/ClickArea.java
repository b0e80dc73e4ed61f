package com.zalvavex.cpb.model;

/**
 * A part of an image: its left, right, top and bottom edges as fractions of the image's width and
 * height, so new ClickArea(0, 1, 0, 1) is the whole image.
 */
public class ClickArea {

    private float left;
    private float right;
    private float top;
    private float bottom;

    public ClickArea(float left, float right, float top, float bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    /**
     * @param x
     *            the point's x as a fraction of the width
     * @param y
     *            the point's y as a fraction of the height
     */
    public boolean contains(float x, float y) {
        // Edges are inclusive, so a point on the edge two areas share lies in both. An area whose
        // left exceeds its right holds no point.
        return x >= left && x <= right && y >= top && y <= bottom;
    }
}
