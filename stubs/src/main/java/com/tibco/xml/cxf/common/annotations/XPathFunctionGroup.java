// Stand-in for the host's annotation type, which no registry serves: only the members CustomFunctions uses.
package com.tibco.xml.cxf.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class whose annotated methods form one group of XPath functions under a prefix and namespace. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XPathFunctionGroup {
	String category();
	String prefix();
	String namespace();
	String helpText();
}
