package com.dalvivo.GOOSEE.framework.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/****
 * 事件注解的元注解，标注在 OnClick 等事件注解上，说明如何给 View 设置监听器
 * <pre>
 * @EventBase(listenerType = View.OnClickListener.class,
 *         listenerSetter = "setOnClickListener",
 *         methodName = "onClick")
 * public @interface OnClick {...}
 * </pre>
 ****/
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface EventBase {
    /**
     * Listener interface the proxy implements.
     */
    Class<?> listenerType();

    /**
     * Name of the View method that takes the listener, e.g. "setOnClickListener".
     */
    String listenerSetter();

    /**
     * Listener method that is forwarded to the annotated method, e.g. "onClick".
     */
    String methodName();
}
