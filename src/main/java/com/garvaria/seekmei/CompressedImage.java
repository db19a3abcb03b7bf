/*
 * Holds compressed image bytes and the pixel size they were encoded at.
 */
package com.garvaria.seekmei;

public final class CompressedImage {
    public CompressedImage() {
    }

    public byte[] data = null;
    public int width = 0;
    public int height = 0;
}
