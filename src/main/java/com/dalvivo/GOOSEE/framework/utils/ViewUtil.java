/*
 * Injects an Android handler object by reflection in three passes over its own class. First, a
 * ContentView annotation on the class sets the layout through a reflective setContentView(int)
 * call. Next, fields marked ViewInject or ResInject are filled with views found by a ViewFinder or
 * with resources loaded by ResLoader. Last, methods carrying event annotations are handed to
 * EventListenerManager once per annotated id. Each failing step is logged through LogUtil and
 * skipped, so one bad annotation never stops the rest.
 */
package com.dalvivo.GOOSEE.framework.utils;

import android.app.Activity;
import android.view.View;

import com.dalvivo.GOOSEE.framework.ioc.ContentView;
import com.dalvivo.GOOSEE.framework.ioc.EventBase;
import com.dalvivo.GOOSEE.framework.ioc.EventListenerManager;
import com.dalvivo.GOOSEE.framework.ioc.ResInject;
import com.dalvivo.GOOSEE.framework.ioc.ResLoader;
import com.dalvivo.GOOSEE.framework.ioc.ViewFinder;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.ioc.ViewInjectInfo;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtil {

    /**
     * Static-only helper; the private constructor keeps it from being instantiated.
     */
    private ViewUtil() {
    }

    /**
     * The view is both the object whose fields are filled and the root searched for child views.
     */
    public static void inject(View view) {
        injectObject(view, new ViewFinder(view));
    }

    public static void inject(Activity activity) {
        injectObject(activity, new ViewFinder(activity));
    }

    /**
     * Lets an object other than the view or activity receive the injected fields and event
     * methods, while lookups still search inside the given view.
     */
    public static void inject(Object handler, View view) {
        injectObject(handler, new ViewFinder(view));
    }

    public static void inject(Object handler, Activity activity) {
        injectObject(handler, new ViewFinder(activity));
    }

    private static void injectObject(Object handler, ViewFinder finder) {
        Class<?> handlerType = handler.getClass();

        //get contentView annotation
        ContentView contentView = handlerType.getAnnotation(ContentView.class);
        // Runs before any field lookup so the handler's layout is already set when findViewById is
        // called below; a handler without a public setContentView(int) only logs the failure.
        if (contentView != null) {
            try {
                Method setContentViewMethod = handlerType.getMethod("setContentView", int.class);
                setContentViewMethod.invoke(handler, contentView.value());
            } catch (Throwable e) {
                LogUtil.e(e.getMessage());
            }
        }

        //get viewInjects annotation
        Field[] fields = handlerType.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                // ViewInject takes precedence over ResInject: a field carrying both only receives
                // the view.
                if (viewInject != null) {
                    try {
                        View view = finder.findViewById(viewInject.value(), viewInject.parentId());
                        // A missing view leaves the field at its current value instead of writing
                        // null into it.
                        if (view != null) {
                            field.setAccessible(true);
                            field.set(handler, view);
                        }
                    } catch (Throwable e) {
                        LogUtil.e(e.getMessage());
                    }
                } else {
                    //get resources annotation
                    ResInject resInject = field.getAnnotation(ResInject.class);
                    if (resInject != null) {
                        try {
                            Object res = ResLoader.loadRes(
                                    resInject.type(), finder.getContext(), resInject.id());
                            // A null resource likewise leaves the field untouched.
                            if (res != null) {
                                field.setAccessible(true);
                                field.set(handler, res);
                            }
                        } catch (Throwable e) {
                            LogUtil.e(e.getMessage());
                        }
                    }
                }
            }
        }

        //get event method annotation
        Method[] methods = handlerType.getDeclaredMethods();
        if (methods != null && methods.length > 0) {
            for (Method method : methods) {
                Annotation[] annotations = method.getDeclaredAnnotations();

                if (annotations != null && annotations.length > 0) {

                    for (Annotation annotation : annotations) {
                        Class<?> annType = annotation.annotationType();
                        // Only annotations whose own type is marked with EventBase count as event
                        // annotations; any other annotation on the method is ignored.
                        if (annType.getAnnotation(EventBase.class) != null) {
                            // Lets EventListenerManager invoke private handler methods later.
                            method.setAccessible(true);
                            try {
                                //parentId may be null
                                Method valueMethod = annType.getDeclaredMethod("value");
                                Method parentIdMethod = null;
                                try {
                                    // Event annotations without a parentId element are allowed;
                                    // the lookup failure is ignored and every id then gets parent
                                    // 0.
                                    parentIdMethod = annType.getDeclaredMethod("parentId");
                                } catch (Throwable e) {
                                }

                                Object values = valueMethod.invoke(annotation);
                                Object parentIds = parentIdMethod == null ? null : parentIdMethod.invoke(annotation);

                                // value and parentId are read as arrays and paired by index, so
                                // value {a, b} with parentId {p} registers (a, p) and then (b, 0).
                                int parentIdsLen = parentIds == null ? 0 : Array.getLength(parentIds);
                                int len = Array.getLength(values);
                                for (int i = 0; i < len; i++) {
                                    ViewInjectInfo info = new ViewInjectInfo();
                                    info.value = Array.get(values, i);
                                    info.parentId = parentIdsLen > i ? (Integer) Array.get(parentIds, i) : 0;
                                    EventListenerManager.addEventMethod(finder, info, annotation, handler, method);
                                }
                            } catch (Throwable e) {
                                // A failure here stops only the remaining ids of this one
                                // annotation; other annotations and methods still register.
                                LogUtil.e(e.getMessage());
                            }
                        }
                    }
                }
            }
        }
    }
}
