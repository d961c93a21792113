/*
 * Callback interface with one hook for when drawing starts and one for when it finishes.
 */
package com.ant.liao;

public interface GifDrawingListener {
    public void drawingStarted();
    public void drawingCompleted();
}
