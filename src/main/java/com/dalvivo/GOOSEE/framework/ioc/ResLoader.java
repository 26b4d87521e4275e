/*
 * Turns a resource id into a loaded value by picking the Resources getter that matches the
 * requested ResType, or AnimationUtils for animations, and returns it as Object.
 */
package com.dalvivo.GOOSEE.framework.ioc;

import android.content.Context;
import android.view.animation.AnimationUtils;

public class ResLoader {

    public static Object loadRes(ResType resType, Context context, int id) {
        Object resObj = null;
        // A null context or an id of 0 or less yields null without any lookup.
        if (context == null || id < 1) {
            return resObj;
        }
        // Primitive results are boxed: Color, Integer, DimensionPixelOffset and DimensionPixelSize
        // come back as Integer, Boolean as Boolean and Dimension as Float, so callers must cast to
        // match. Any ResType without a case leaves the result null. An unknown positive id is not
        // caught here; the Resources getters throw NotFoundException.
        switch (resType) {
            case Color:
                resObj = context.getResources().getColor(id);
                break;
            case Animation:
                resObj = AnimationUtils.loadAnimation(context, id);
                break;
            case Boolean:
                resObj = context.getResources().getBoolean(id);
                break;
            case ColorStateList:
                resObj = context.getResources().getColorStateList(id);
                break;
            case Dimension:
                resObj = context.getResources().getDimension(id);
                break;
            case DimensionPixelOffset:
                resObj = context.getResources().getDimensionPixelOffset(id);
                break;
            case DimensionPixelSize:
                resObj = context.getResources().getDimensionPixelSize(id);
                break;
            case Drawable:
                resObj = context.getResources().getDrawable(id);
                break;
            case Integer:
                resObj = context.getResources().getInteger(id);
                break;
            case IntArray:
                resObj = context.getResources().getIntArray(id);
                break;
            case Movie:
                resObj = context.getResources().getMovie(id);
                break;
            case String:
                resObj = context.getResources().getString(id);
                break;
            case StringArray:
                resObj = context.getResources().getStringArray(id);
                break;
            case Text:
                resObj = context.getResources().getText(id);
                break;
            case TextArray:
                resObj = context.getResources().getTextArray(id);
                break;
            case Xml:
                resObj = context.getResources().getXml(id);
                break;
        }
        return resObj;
    }


}
