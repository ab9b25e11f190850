/*
 * Sends one SOAP 1.1 request, built from a namespace, a method name and a parameter map, and
 * returns the first property of the reply body.
 */
package com.lanritor.webservices;

import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class WSUtil {

	/**
	 * Calls a .NET web method over SOAP 1.1 with the given parameters.
	 *
	 * @return the method's result, whose text is the result XML
	 */
	public static Object getObjectByCallingWS(String nameSpace, String methodName,
			Map<String, Object> params, String url) throws Exception {
		SoapObject request = new SoapObject(nameSpace, methodName);
		// Parameters are added in the map's iteration order.
		for (Map.Entry<String, Object> param : params.entrySet()) {
			request.addProperty(param.getKey(), param.getValue());
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		new AndroidHttpTransport(url).call(nameSpace + methodName, envelope);
		return ((SoapObject) envelope.bodyIn).getProperty(0);
	}
}
