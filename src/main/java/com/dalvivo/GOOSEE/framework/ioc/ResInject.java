/*
 * Runtime-retained field annotation that pairs a resource id with a ResType, the same two inputs
 * ResLoader.loadRes takes to fetch a value.
 */
package com.dalvivo.GOOSEE.framework.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/****
 * 注解对应内容的标注使用过程大致如下
 * @ResInject(id=R.color.bg_color, type = ResType.Color)
 * public int redColor;
 ***/
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ResInject {
    int id();

    ResType type();
}
