// Stands in for kSOAP2 (org.ksoap2.serialization.PropertyInfo): one named parameter of a call.
package org.ksoap2.serialization;

public class PropertyInfo {

	String name;
	Object value;
	String namespace;

	public void setName(String name) {
		this.name = name;
	}

	/** Sent as the value's text (toString); null sends an empty element. */
	public void setValue(Object value) {
		this.value = value;
	}

	/** Accepted; parameters are written without type attributes (implicit types). */
	public void setType(Object type) {
	}

	/** The parameter's element namespace; when not set, the method's namespace. */
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
}
