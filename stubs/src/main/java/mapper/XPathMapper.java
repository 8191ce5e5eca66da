// Stand-in for the integration server's XPath mapper, which cannot run here: it does the host's part and no more.
package mapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFunctionException;

import com.excel.custom.functions.CustomFunctions;
import com.excel.custom.functions.CustomFunctionsImpl;
import com.tibco.xml.cxf.common.annotations.XPathFunction;
import com.tibco.xml.cxf.common.annotations.XPathFunctionGroup;
import com.tibco.xml.cxf.common.annotations.XPathFunctionParameter;

/**
 * Evaluates the one XPath expression given as its argument and prints the result's string value.
 * Each function in the namespace of CustomFunctions' group resolves to the annotated method of that
 * name, called on a CustomFunctionsImpl.
 */
public class XPathMapper {

	public static void main(String[] args) {
		// The host gives POI's log4j API a logger; this one prints POI's errors on stderr.
		System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
		try {
			System.out.println(evaluate(args[0]));
		} catch (Exception e) {
			Throwable cause = e;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			System.err.println(cause.getMessage() != null ? cause.getMessage() : cause.toString());
			System.exit(1);
		}
	}

	private static String evaluate(String expression) throws XPathExpressionException {
		XPathFunctionGroup group = CustomFunctions.class.getAnnotation(XPathFunctionGroup.class);
		CustomFunctions functions = new CustomFunctionsImpl();
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				return group.prefix().equals(prefix) ? group.namespace() : XMLConstants.NULL_NS_URI;
			}

			public String getPrefix(String namespaceURI) {
				return group.namespace().equals(namespaceURI) ? group.prefix() : null;
			}

			public Iterator<String> getPrefixes(String namespaceURI) {
				return List.of(group.prefix()).iterator();
			}
		});
		xpath.setXPathFunctionResolver((name, arity) -> group.namespace().equals(name.getNamespaceURI())
				? resolve(functions, name, arity) : null);
		return xpath.evaluate(expression, (Object) null);
	}

	/** The annotated method of that name whose visible parameters admit arity arguments, or null. */
	private static javax.xml.xpath.XPathFunction resolve(CustomFunctions functions, QName name, int arity) {
		for (Method method : CustomFunctions.class.getMethods()) {
			XPathFunction function = method.getAnnotation(XPathFunction.class);
			if (function == null || !method.getName().equals(name.getLocalPart())) {
				continue;
			}
			XPathFunctionParameter[] parameters = function.parameters();
			int visible = 0;
			int required = 0;
			for (XPathFunctionParameter parameter : parameters) {
				visible += parameter.hidden() ? 0 : 1;
				required += parameter.hidden() || parameter.optional() ? 0 : 1;
			}
			if (arity < required || arity > visible) {
				continue;
			}
			return args -> {
				Object[] values = new Object[parameters.length];
				int next = 0;
				for (int i = 0; i < parameters.length; i++) {
					if (parameters[i].hidden()) {
						continue;
					}
					Object value = next < args.size() ? args.get(next++) : parameters[i].optionalValue();
					values[i] = convert(value, method.getParameterTypes()[i]);
				}
				try {
					return method.invoke(functions, values);
				} catch (InvocationTargetException e) {
					throw new XPathFunctionException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new XPathFunctionException(e);
				}
			};
		}
		return null;
	}

	/** Converts an XPath string, number or boolean to the Java parameter's type. */
	private static Object convert(Object value, Class<?> type) {
		if (value instanceof Double number && number == Math.rint(number)) {
			value = number.longValue();
		}
		if (type == int.class) {
			return value instanceof Number number ? number.intValue() : Integer.parseInt(value.toString().trim());
		}
		if (type == boolean.class) {
			return value instanceof Boolean bool ? bool : Boolean.parseBoolean(value.toString().trim());
		}
		return value.toString();
	}
}
