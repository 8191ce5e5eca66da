// Stand-in for the host's annotation type, which no registry serves: only the members CustomFunctions uses.
package com.tibco.xml.cxf.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Registers a method as an XPath function; parameters lists its arguments in the Java order. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XPathFunction {
	String helpText();
	XPathFunctionParameter[] parameters();
	String returnType() default "";
	String displayName() default "";
}
