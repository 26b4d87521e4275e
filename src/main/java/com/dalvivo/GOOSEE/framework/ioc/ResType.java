/*
 * A plain enum of sixteen resource kinds, with no fields or methods; each constant only names the
 * kind of value wanted.
 */
package com.dalvivo.GOOSEE.framework.ioc;

/****
 * ResInject 的资源类型，ResLoader 按此选择 Resources 的读取方法
 ****/
public enum ResType {
    Animation,
    Boolean,
    Color,
    ColorStateList,
    Dimension,
    DimensionPixelOffset,
    DimensionPixelSize,
    Drawable,
    Integer,
    IntArray,
    Movie,
    String,
    StringArray,
    Text,
    TextArray,
    Xml
}
