/*
 * Stand-in for the IronSource mediation SDK's banner size, com.ironsource.mediationsdk.ISBannerSize.
 */
package com.ironsource.mediationsdk;

/**
 * Unlike IronSource's class, this stub offers no width or height getters.
 */
public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize("BANNER", 320, 50);

    private final String description;
    private final int width;
    private final int height;

    public ISBannerSize(String description, int width, int height) {
        this.description = description;
        this.width = width;
        this.height = height;
    }

    public String getDescription() {
        return description;
    }
}
