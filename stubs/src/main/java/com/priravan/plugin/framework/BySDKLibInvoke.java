// Stand-in for the plugin framework's marker annotation: the SDK puts it on the methods that the
// user-centre plugin calls back by reflection (AgencyActivity.callback, pay, startNextDialog ...).
package com.priravan.plugin.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BySDKLibInvoke {
}
