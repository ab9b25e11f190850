/*
 * Stand-in for the ksoap2 library, which no package registry serves: only the members this app
 * calls, written for it.
 */
package org.ksoap2;

/**
 * The constructor ignores its version here; ksoap2 stores it and takes its namespaces from it.
 */
public class SoapEnvelope {

	public static final int VER11 = 110;

	/** The reply's body element, set by the transport. */
	public Object bodyIn;
	/** The request's body element. */
	public Object bodyOut;

	/** Only SOAP 1.1 (VER11) is written. */
	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
