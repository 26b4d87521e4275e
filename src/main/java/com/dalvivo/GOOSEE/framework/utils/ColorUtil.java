package com.dalvivo.GOOSEE.framework.utils;

/****
 * 颜色工具
 ****/
public class ColorUtil {

    private ColorUtil() {
    }

    /**
     * color with its alpha replaced by alpha (0-255), e.g. (0xFFCEA15C, 178) gives 0xB2CEA15C.
     */
    public static int changeColorAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }
}
