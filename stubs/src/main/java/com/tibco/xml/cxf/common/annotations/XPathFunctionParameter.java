// Stand-in for the host's annotation type, which no registry serves: only the members CustomFunctions uses.
package com.tibco.xml.cxf.common.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** One argument of an XPath function: an omitted optional one takes optionalValue, a hidden one is filled by the host. */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface XPathFunctionParameter {
	String name();
	boolean optional();
	String optionalValue() default "";
	String type() default "";
	boolean hidden() default false;
}
