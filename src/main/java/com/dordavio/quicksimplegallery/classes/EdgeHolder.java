package com.dordavio.quicksimplegallery.classes;

/**
 * The horizontal extent of the shown image on the screen, in pixels.
 */
public class EdgeHolder {
    public float leftEdge;
    public float rightEdge;

    public float width() {
        return rightEdge - leftEdge;
    }
}
