/*
 * Calls one SOAP operation over HTTP with kSOAP2 and reads its single primitive response as a
 * JSONObject, a JSONArray or a boolean. The endpoint, namespace, operation and parameters are
 * fixed at construction, and all three methods share them. Each method builds the same SOAP 1.1
 * envelope for a .NET service. The methods differ in how the first parameter is typed and how the
 * response text is read. Errors never reach the caller: each method logs them and returns its
 * fallback value.
 */
package com.sylaren.webservice;

import android.util.Log;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class JsonParser {
 
	/**
	 * Holds the last array parsed successfully on this instance, and it survives between calls.
	 * getJSONFromUrl returns it even when a later call fails.
	 */
	private JSONArray jArray = null;
    /**
     * Raw response text of the most recent call. Each method overwrites it.
     */
    private String json = "";
    private String mUrl, mNamespace, mMethod;
    /**
     * Iteration order of this map decides the order of properties in the request and which entry
     * counts as the first in getJSONObjectFromUrl. A caller that needs a particular first entry
     * must pass an ordered map such as LinkedHashMap.
     */
    private Map<String,String> mParams;
    
	// constructor
	public JsonParser(String url, String namespace, String method, Map<String,String> params) {		
		this.mUrl = url;
		this.mNamespace = namespace;
		this.mMethod = method;
		this.mParams = params;
	}

	/**
	 * Returns null when the call fails, when the response is not a SoapPrimitive, when the text is
	 * empty, or when the text is not a JSON object.
	 */
	public JSONObject getJSONObjectFromUrl(String url) {

		JSONObject jObj = null;

        // Making SOAP request
        try{
        	/*
             * Logic for the Binding the WCF method
             */
            final SoapObject request = new SoapObject(mNamespace, mMethod);
            
            if(mParams != null && mParams.size() > 0){
            	// count marks the first map entry, the only one declared as Integer. Its value is
            	// still the String taken from the map.
            	int count = 0;
                for (Map.Entry<String, String> item : mParams.entrySet()) {
                	System.out.println("JsonParser: request params: " + item.getKey() + "/" + item.getValue());
                	
                	PropertyInfo prop = new PropertyInfo();
                	
                	// the first parameter is sent typed as Integer, the rest as String
            		if(count == 0){
            			prop.setName(item.getKey());
                		prop.setType(Integer.class);
                		prop.setValue(item.getValue());                		
                		prop.setNamespace(mNamespace);
            		}
            		else{
            			prop.setName(item.getKey());
                		prop.setType(String.class);
                		prop.setValue(item.getValue());        
                		prop.setNamespace(mNamespace);
            		}
            		
                	request.addProperty(prop);
                	
                	count++;
                }
            }

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            // properties are sent unqualified and implicitly typed
            envelope.setAddAdornments(false);
            envelope.implicitTypes = true;
            // dotNet makes kSOAP2 format the request the way a .NET service expects.
            envelope.dotNet = true;

            // The second argument is the transport timeout in milliseconds, here 30 seconds.
            final HttpTransportSE androidHttpTransport = new HttpTransportSE(mUrl, 30000);
            androidHttpTransport.debug = true; // Logging on

            // The Action is the underlying SOAP Action associated with the WCF service
            String soapAction = mNamespace + mMethod;

            // The action is the namespace and the method joined with no separator: namespace "ns/"
            // and method "Get" give "ns/Get". The namespace must therefore end with its own
            // separator.
            androidHttpTransport.call(soapAction, envelope);

            

            // The cast expects a primitive result. A complex response throws ClassCastException,
            // which the catch turns into a null return.
            final SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
            json = resultsRequestSOAP.toString();

            System.out.println("JsonParser: Response::" + resultsRequestSOAP.toString());
            
            // try parse the string to a JSON object
            if(json != null && json.length() > 0){
            	// Text that is not a JSON object, such as "[1,2]", throws JSONException and leaves
            	// jObj null.
            	jObj = new JSONObject(json);
            	System.out.println("JsonParser: JsonArray parsed");
            }
        }
        catch(Exception e){
        	e.printStackTrace();
        	Log.e("JSON Parser", "getJSONFromUrl: Error parsing data: "+e.getLocalizedMessage());
        }

		return jObj;
    }	

	/**
	 * Sends the same request as getJSONObjectFromUrl, except that every parameter is declared as
	 * String, and parses the response as a JSON array.
	 */
	public JSONArray getJSONFromUrl(String url) {

        // Making SOAP request
        try{
        	/*
             * Logic for the Binding the WCF method
             */
            final SoapObject request = new SoapObject(mNamespace, mMethod);
            
            if(mParams != null && mParams.size() > 0){
                for (Map.Entry<String, String> item : mParams.entrySet()) {
                	System.out.println("JsonParser: request params: " + item.getKey() + "/" + item.getValue());
                	
                	PropertyInfo prop = new PropertyInfo();
                	
            		prop.setName(item.getKey());
            		prop.setType(String.class);
            		prop.setValue(item.getValue());                		
            		prop.setNamespace(mNamespace);
                	
                	request.addProperty(prop);                	
                }
            }


            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            // properties are sent unqualified and implicitly typed
            envelope.setAddAdornments(false);
            envelope.implicitTypes = true;
            envelope.dotNet = true;

            final HttpTransportSE androidHttpTransport = new HttpTransportSE(mUrl, 30000);
            androidHttpTransport.debug = true; // Logging on

            // The Action is the underlying SOAP Action associated with the WCF service
            String soapAction = mNamespace + mMethod;

            androidHttpTransport.call(soapAction, envelope);

            final SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
            json = resultsRequestSOAP.toString();

            System.out.println("JsonParser: Response::" + resultsRequestSOAP.toString());
            
            // try parse the string to a JSON array
            if(json != null && json.length() > 0){
            	// The field, not a local, is assigned, so a failed parse keeps the previous array
            	// in place.
            	jArray = new JSONArray(json);
            	System.out.println("JsonParser: JsonArray parsed");
            }
        }
        catch(Exception e){
        	e.printStackTrace();
        	Log.e("JSON Parser", "getJSONFromUrl: Error parsing data: "+e.getLocalizedMessage());
        }

		// On failure this returns whatever jArray already held: null on a fresh instance, or the
		// array from an earlier successful call on the same instance.
		return jArray;
    }

	/**
	 * Sends the same all-String request and returns true only when the response text equals
	 * "true", ignoring case. Exceptions, empty text and any other text give false.
	 */
	public boolean getBooleanFromUrl(String url) {
		boolean result = false;
		
        // Making SOAP request
        try{

            final SoapObject request = new SoapObject(mNamespace, mMethod);
            
            if(mParams != null && mParams.size() > 0){
                for (Map.Entry<String, String> item : mParams.entrySet()) {
                	System.out.println("JsonParser: request params: " + item.getKey() + "/" + item.getValue());
                	
                	PropertyInfo prop = new PropertyInfo();
                	
            		prop.setName(item.getKey());
            		prop.setType(String.class);
            		prop.setValue(item.getValue());                		
            		prop.setNamespace(mNamespace);
                	
                	request.addProperty(prop);                	
                }
            }


            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            // properties are sent unqualified and implicitly typed
            envelope.setAddAdornments(false);
            envelope.implicitTypes = true;
            envelope.dotNet = true;

            final HttpTransportSE androidHttpTransport = new HttpTransportSE(mUrl, 30000);
            androidHttpTransport.debug = true; // Logging on

            // The Action is the underlying SOAP Action associated with the WCF service
            String soapAction = mNamespace + mMethod;

            androidHttpTransport.call(soapAction, envelope);

            final SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
            json = resultsRequestSOAP.toString();

            System.out.println("JsonParser: Response::" + resultsRequestSOAP.toString());
            
            // try parse the string to a boolean
            if(json != null && json.length() > 0){
            	System.out.println("JsonParser: JsonArray parsed");
            	result = Boolean.parseBoolean(json);
            }
        }
        catch(Exception e){
        	e.printStackTrace();
        	Log.e("JSON Parser", "getJSONFromUrl: Error parsing data: "+e.getLocalizedMessage());
        }

		return result;
    }	
}
