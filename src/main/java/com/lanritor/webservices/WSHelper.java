/*
 * Calls one SOAP 1.1 operation on a fixed service and returns its first result value as text. Each
 * name/value pair becomes a request parameter in list order. Any failure along the way, from the
 * transport to a reply of an unexpected shape, becomes one fixed error string rather than an
 * exception.
 */
package com.lanritor.webservices;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class WSHelper {
	private static String namespace = "http://mail.example/";
	static final String WSUrl = "http://ws.example/WebService.asmx";
	
	public static String GetResponse(String methodName, List<BasicNameValuePair> intentExtras) {
		
        final String errorReturn ="Error:calling the web services error";

		try{
			SoapObject request = new SoapObject(namespace, methodName);


			for(int i=0,len=intentExtras.size();i<len;i++)
			{
                request.addProperty(intentExtras.get(i).getName(),intentExtras.get(i).getValue());
			}
			
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(WSUrl);
            
            // The SOAPAction is the namespace followed by the method name, so both must match what
            // the service declares.
            androidHttpTransport.call(namespace + methodName, envelope);

            final Object resultObject = ((SoapObject)envelope.bodyIn).getProperty(0);
            return resultObject.toString();

		}
		catch(Exception ex){
            return errorReturn;
		}

	}
}
