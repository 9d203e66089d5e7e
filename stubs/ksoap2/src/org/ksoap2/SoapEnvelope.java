// Stands in for kSOAP2 (org.ksoap2.SoapEnvelope): only the SOAP version constant the app passes.
package org.ksoap2;

public class SoapEnvelope {

	/** SOAP 1.1, the only version the app uses. */
	public static final int VER11 = 110;
}
