package com.dalvivo.GOOSEE.framework.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/****
 * <p>
 * 注解View对应的id的标注过程通常如下，value值为 view 对应的id
 * </p>
 * <pre>
 * @ViewInject(R.id.btn_inject)
 * private Button btnInject;
 * </pre>
 * <p/>
 * <p>
 * 注解ListView的Item对应的id的标注过程通常如下，value 的值是 item对应的View的id，parentId为item的布局文件
 * </p>
 * <pre>
 * @ViewInject(value = R.id.tv_item_common_list, parentId = R.layout.item_common_type_list)
 * private TextView tvItem;
 * </pre>
 ********/
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    /****
     * 这里value值的值是field对应的id
     *******/
    int value();

    /*****
     * 内容项对应的父View，如果是非ListView、RelativeLayout、FrameLayout等无自身内容的View，则这里亦不需要配置
     *******/
    int parentId() default 0;

}
