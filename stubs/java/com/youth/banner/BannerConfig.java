// Stand-in for Banner 1.4.x's com.youth.banner.BannerConfig: the style and gravity names the app passes.
package com.youth.banner;

public class BannerConfig {
    public static final int NOT_INDICATOR = 0;
    public static final int RIGHT = 7;
}
