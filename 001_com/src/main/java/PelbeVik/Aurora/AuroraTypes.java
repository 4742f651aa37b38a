/*
 * Gives the message beans and the service stubs one shared source of XML type names and Axis
 * metadata. type() places a simple name in the message namespace, and addField and addBeanField
 * append one element description to a TypeDesc. registerTypeMappings ties each class in
 * BEAN_CLASSES, and the array of that class, to a bean or array serializer pair on an Axis Call.
 * toMessageDate turns a Calendar into fixed-form UTC text, or null for null.
 */
package PelbeVik.Aurora;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * The XML types of the Aurora build plan messages, shared by the message beans (for their Axis
 * type metadata) and the service stubs (for their type mappings).
 */
public final class AuroraTypes {

	/** The namespace of the message types. */
	static final String NAMESPACE = "http://PelbeVik/Aurora";

	/**
	 * Namespace of the built-in schema types, so addField with "string" gives the xsd string type
	 * and addField with "int" gives the xsd int type.
	 */
	private static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/** The bean classes of the messages, with their XML type names. */
	private static final Class<?>[] BEAN_CLASSES = {
		AuroraBuildPlan.class, AuroraBuildPlanResponse.class, Aurora_BuildPlanListRequest.class,
		Aurora_SOI.class, Aurora_StableJobProperties.class, Aurora_TemporalConstraint.class,
		Aurora_ResourceRequirement.class, Aurora_LaborAssignment.class };

	private AuroraTypes() {
	}

	/**
	 * Returns the XML type of a message type name.
	 */
	public static QName type(String name) {
		return new QName(NAMESPACE, name);
	}

	/**
	 * Adds the description of a field of a simple XML schema type to the type metadata.
	 */
	static void addField(TypeDesc typeDesc, String fieldName, String xsdType, boolean optional) {
		addField(typeDesc, fieldName, new QName(XSD, xsdType), optional, false);
	}

	/**
	 * Adds the description of a field holding one message type, or an array of them, to the type
	 * metadata.
	 */
	static void addBeanField(TypeDesc typeDesc, String fieldName, String typeName, boolean optional,
			boolean array) {
		addField(typeDesc, fieldName, type(typeName), optional, array);
	}

	private static void addField(TypeDesc typeDesc, String fieldName, QName xmlType, boolean optional,
			boolean array) {
		ElementDesc elemField = new ElementDesc();
		elemField.setFieldName(fieldName);
		// The element name has an empty namespace, so fields appear unqualified inside their
		// message element, whatever namespace the message type itself is in.
		elemField.setXmlName(new QName("", fieldName));
		elemField.setXmlType(xmlType);
		// Only optional fields have their minimum occurrence lowered to 0, so they may be left out
		// of the message. All other fields keep the ElementDesc default.
		if (optional) {
			elemField.setMinOccurs(0);
		}
		elemField.setNillable(false);
		// An array field becomes a repeated element with no upper bound, not a wrapped list. The
		// XML type stays that of one item.
		if (array) {
			elemField.setMaxOccursUnbounded(true);
		}
		typeDesc.addFieldDesc(elemField);
	}

	/**
	 * Registers the serializers of all message types, and of arrays of them, with the call.
	 */
	public static void registerTypeMappings(Call call) {
		for (Class<?> beanClass : BEAN_CLASSES) {
			// The XML type name is the simple class name, so renaming a bean class also changes
			// its name on the wire. For example, a bean named X maps to {NAMESPACE}X.
			String name = beanClass.getSimpleName();
			QName beanType = type(name);
			call.registerTypeMapping(beanClass, beanType, BeanSerializerFactory.class,
					BeanDeserializerFactory.class, false);
			// A zero-length array instance yields the array Class object. Its wire type is
			// "ArrayOf" plus the bean name, and each entry is an unqualified element named "item".
			Class<?> arrayClass = java.lang.reflect.Array.newInstance(beanClass, 0).getClass();
			call.registerTypeMapping(arrayClass, type("ArrayOf" + name),
					new ArraySerializerFactory(beanType, new QName("", "item")),
					new ArrayDeserializerFactory(beanType));
		}
	}

	/**
	 * Returns a date as text for a message, in the form 2024-03-05T14:07:09.250Z (UTC, as the
	 * 'Z' says); null gives null.
	 */
	static String toMessageDate(Calendar date) {
		if (date == null) return null;

		// A new formatter is made on every call because SimpleDateFormat keeps mutable state.
		// Setting UTC is what makes the literal 'Z' in the pattern true, whatever the JVM's
		// default zone is.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date.getTime());
	}
}
