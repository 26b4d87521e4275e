/*
 * Runtime-retained annotation for classes that carries one int. The usage note gives it as a
 * layout resource id, which can be read back by reflection at runtime.
 */
package com.dalvivo.GOOSEE.framework.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/****
 *使用方法:
 * @ContentView(R.layout.main)
 * public class MainActivity extends Activity {...}
 *
 ****/
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView {
    int value();
}
