package com.welvario.welvario;

class FaceRectangle {
    /**
     * Corners in image pixel coordinates.
     */
    public int x1, y1, x2, y2; // top left corner and bottom right corner
}
