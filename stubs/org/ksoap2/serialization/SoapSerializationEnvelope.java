/*
 * Stand-in for the ksoap2 library, which no package registry serves: only the members this app
 * calls, written for it.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET style: the method's parameters are written in the method's own namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}
}
