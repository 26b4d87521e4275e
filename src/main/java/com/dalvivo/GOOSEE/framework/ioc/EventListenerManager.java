/*
 * Binds a handler's annotated methods to view events by reflection. addEventMethod first finds the
 * view with ViewFinder. It then reads the EventBase meta-annotation of the event annotation to
 * learn the listener interface, the setter name and the callback name. Next it builds or reuses a
 * Proxy listener whose DynamicHandler forwards that callback to the handler's method, and finally
 * it calls the setter on the view. Listeners sit in one static cache keyed by view info and
 * listener type, shared by every binding. Any failure is logged and that binding is skipped.
 */
package com.dalvivo.GOOSEE.framework.ioc;

import android.view.View;

import com.dalvivo.GOOSEE.framework.utils.LogUtil;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/****
 * 事件绑定：为注解的 View 生成监听器接口的动态代理，代理把监听方法转给 handler 的注解方法
 ****/
public class EventListenerManager {

    private EventListenerManager() {
    }

    /**
     * One listener per view (id + parentId) and listener type, so several methods of the same
     * handler bound to one view share a listener.
     */
    private final static DoubleKeyValueMap<ViewInjectInfo, Class<?>, Object> listenerCache =
            new DoubleKeyValueMap<ViewInjectInfo, Class<?>, Object>();

    public static void addEventMethod(
            ViewFinder finder,
            ViewInjectInfo info,
            Annotation eventAnnotation,
            Object handler,
            Method method) {
        try {
            // When the view is not found, the method stays unbound and nothing is logged.
            View view = finder.findViewById((Integer) info.value, info.parentId);
            if (view == null) {
                return;
            }
            EventBase eventBase = eventAnnotation.annotationType().getAnnotation(EventBase.class);
            Class<?> listenerType = eventBase.listenerType();
            String listenerSetter = eventBase.listenerSetter();
            String methodName = eventBase.methodName();

            // A cached listener is reused only when it calls into the same handler object.
            boolean addNewMethod = false;
            Object listener = listenerCache.get(info, listenerType);
            DynamicHandler dynamicHandler;
            if (listener != null) {
                dynamicHandler = (DynamicHandler) Proxy.getInvocationHandler(listener);
                // If the cached proxy's handler has been garbage-collected, getHandler gives null
                // and equals is false, so a new proxy replaces the cache entry.
                addNewMethod = handler.equals(dynamicHandler.getHandler());
                if (addNewMethod) {
                    // Methods are keyed by callback name, so a second @OnClick method of the same
                    // handler on the same view replaces the first.
                    dynamicHandler.addMethod(methodName, method);
                }
            }
            if (!addNewMethod) {
                dynamicHandler = new DynamicHandler(handler);
                dynamicHandler.addMethod(methodName, method);
                listener = Proxy.newProxyInstance(
                        listenerType.getClassLoader(),
                        new Class<?>[]{listenerType},
                        dynamicHandler);
                listenerCache.put(info, listenerType, listener);
            }

            // The setter must be public and take exactly listenerType. It is called again even
            // when the cached listener was reused.
            Method setEventListenerMethod = view.getClass().getMethod(listenerSetter, listenerType);
            setEventListenerMethod.invoke(view, listener);
        } catch (Throwable e) {
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * Holds the handler weakly, so a cached listener does not keep a finished activity or
     * fragment alive.
     */
    public static class DynamicHandler implements InvocationHandler {
        private WeakReference<Object> handlerRef;
        private final HashMap<String, Method> methodMap = new HashMap<String, Method>(1);

        public DynamicHandler(Object handler) {
            this.handlerRef = new WeakReference<Object>(handler);
        }

        public void addMethod(String name, Method method) {
            methodMap.put(name, method);
        }

        public Object getHandler() {
            return handlerRef.get();
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            // Object methods are answered on the proxy itself, so equals, hashCode and toString
            // never reach the handler.
            if (method.getDeclaringClass() == Object.class) {
                if ("equals".equals(name)) {
                    return proxy == args[0];
                } else if ("hashCode".equals(name)) {
                    return System.identityHashCode(proxy);
                } else {
                    return "EventListener@" + Integer.toHexString(System.identityHashCode(proxy));
                }
            }
            Object handler = handlerRef.get();
            if (handler != null) {
                Method target = methodMap.get(name);
                if (target != null) {
                    return target.invoke(handler, args);
                }
            }
            // When the handler has been collected or the callback has no mapped method, the result
            // is null and the event does nothing.
            return null;
        }
    }
}
