package com.dalvivo.GOOSEE.framework.ioc;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/****
 * 点击事件的注解，标注的方法在对应 View 被点击时调用
 * <pre>
 * @OnClick(R.id.btn_login)
 * private void login(View view) {...}
 * </pre>
 ****/
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@EventBase(
        listenerType = View.OnClickListener.class,
        listenerSetter = "setOnClickListener",
        methodName = "onClick")
public @interface OnClick {
    /**
     * Ids of the views whose clicks call the method.
     */
    int[] value();

    /**
     * Parent view ids, paired with value by index; 0 means no parent.
     */
    int[] parentId() default 0;
}
