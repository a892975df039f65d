/*
 * Stand-in for the Mintegral SDK's banner size, com.mintegral.msdk.out.BannerSize.
 */
package com.mintegral.msdk.out;

public class BannerSize {
    private final int sizeType;
    private final int width;
    private final int height;

    public BannerSize(int sizeType, int width, int height) {
        this.sizeType = sizeType;
        this.width = width;
        this.height = height;
    }
}
