/*
 * Calls one SOAP 1.1 web-service method and returns its single primitive reply as a JSONObject,
 * JSONArray, boolean or String. The endpoint, namespace, method name and string parameters are
 * fixed at construction, so each instance serves one operation. Every getter repeats the same
 * steps: each map entry becomes a string property, the envelope goes to the endpoint under the
 * action namespace+method, and the reply text lands in the shared json field before it is
 * converted. Any failure is caught and logged, and the getter then returns its default: null,
 * false or an empty string.
 */
package com.sylaren.utils;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Parse the Soap JsonPrimitive to a JSON type
 */
public class JsonParser {

	 /**
	  * Namespace of the request element and of every parameter, and also the first part of the
	  * SOAP action.
	  */
	 private String  mNamespace;
	 private String  mMethod;
	 private String mUrl;
	 /**
	  * String key/value pairs, added as request properties in the map's iteration order; null or
	  * empty sends the method with no parameters.
	  */
	 private Map<String,String> mParams;
	 
	 //URL, namespace, method, parameters (key-value)
	 public JsonParser(String url, String namespace, String method, Map<String,String> params)
	 {
		 mUrl = url;
		 mNamespace = namespace;
		 mMethod = method;
		 mParams = params;
	 }
	 
	 /**
	  * The array getter's result; cleared at the start of each call, so a failed call returns null.
	  */
	 JSONArray jArray = null;
	 /**
	  * Raw text of the latest reply; every getter overwrites it, and a call that fails before the
	  * reply arrives leaves the earlier text in place.
	  */
	 String json = "";
	 /**
	  * Returns the reply parsed as a JSON object, or null when the reply is empty or is not JSON
	  * object text; for example, a reply of [1,2] makes the JSONObject constructor throw, and null
	  * is returned.
	  */
	 public JSONObject getJSONObjectFromUrl(final String url) {
		 JSONObject jObj = null;
			 try {
				 SoapObject request = new SoapObject(mNamespace, mMethod);
		    		System.out.println("JsonParser: Method:" + mMethod);
		    		if (null != mParams && mParams.size() > 0)
		    		{
		    			Iterator iter = mParams.entrySet().iterator();
		    			int count = 0;
		    			while (iter.hasNext()) {
		        			  Map.Entry entry = (Map.Entry) iter.next();
		        			  System.out.println("JsonParser: request params: " + (String)entry.getKey() + "/" + (String)entry.getValue());
		        			  PropertyInfo prop = new PropertyInfo();
		        			  prop.setName((String)entry.getKey());
		        			  // Every parameter is typed as a string whatever it holds, so numbers
		        			  // are sent as text.
		        			  prop.setType(String.class);
		        			  prop.setValue((String)entry.getValue());
		        			  prop.setNamespace(mNamespace);
		        	            
		        	            request.addProperty(prop);
		        	            count++;
		    			}
		        		}
		    		
		    		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		            soapEnvelope.setOutputSoapObject(request);
		            // No id/root adornments and no type attributes (implicitTypes) are written,
		            // and dotNet switches ksoap2 to .NET-style encoding.
		            soapEnvelope.setAddAdornments(false);
		            soapEnvelope.implicitTypes = true;
		            soapEnvelope.dotNet = true;
		           
		            // HTTP timeout of 30000 ms, that is, 30 seconds.
		            HttpTransportSE androidHttpTransport = new HttpTransportSE(
		            		mUrl,
		                    30000);  
		            
		            androidHttpTransport.debug = true;
		            
		            // Namespace and method are joined with nothing between them; for example,
		            // urn:svc/ and GetItems give urn:svc/GetItems.
		            String soapAction = mNamespace + mMethod;
		            androidHttpTransport.call(soapAction, soapEnvelope);
		            
		            // The cast expects a single primitive reply; a structured SoapObject reply
		            // throws ClassCastException, which the catch below turns into a null result.
		            SoapPrimitive resultsRequestSOAP = (SoapPrimitive) soapEnvelope.getResponse();
		            json = resultsRequestSOAP.toString();
		    		System.out.println("JsonParser: Response::" + resultsRequestSOAP.toString());
		    		// try parse the string to a JSON object
		    		if (json != null && json.length() > 0)
		            {
		            	jObj = new JSONObject(json);
		             	System.out.println("JsonParser: JsonArray parsed");
		            }
	       } catch (Exception e) {
			    // catch exceptions if any
	    	   e.printStackTrace();
			    Log.e("JSON Parser", "getJSONFromUrl: Error parsing data: " + e.getLocalizedMessage());
			}
	  return jObj;
	}
	 /**
	  * Same request steps as getJSONObjectFromUrl, but the reply is parsed as a JSON array; an
	  * empty reply or one that is not array text yields null.
	  */
	 public JSONArray getJSONFromUrl(final String url) {
				 jArray = null;
				 try {
					 SoapObject request = new SoapObject(mNamespace, mMethod);
			    		
			    		if (null != mParams && mParams.size() > 0)
			    		{
			    			Iterator iter = mParams.entrySet().iterator();
			    			while (iter.hasNext()) {
			        			  Map.Entry entry = (Map.Entry) iter.next();
			        			  System.out.println("JsonParser: request params: " + (String)entry.getKey() + "/" + (String)entry.getValue());
			        			  PropertyInfo prop = new PropertyInfo();
			        			  prop.setName((String)entry.getKey());
			        			  prop.setType(String.class);
			        			  prop.setValue((String)entry.getValue());
			        			  prop.setNamespace(mNamespace);
			        	            
			        	            request.addProperty(prop);
			        	            
			    			}
			        		}
			    		
			    		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			            soapEnvelope.setOutputSoapObject(request);
			            soapEnvelope.setAddAdornments(false);
			            soapEnvelope.implicitTypes = true;
			            soapEnvelope.dotNet = true;
			           
			            // Timeout of 500000 ms, that is, 500 seconds, against 30 seconds in the
			            // other getters.
			            HttpTransportSE androidHttpTransport = new HttpTransportSE(
			            		mUrl,
			                    500000);  
			            
			            androidHttpTransport.debug = true;
			            
			            String soapAction = mNamespace + mMethod;
			            androidHttpTransport.call(soapAction, soapEnvelope);
			            // getResponse is read here and again below; a null response throws at this
			            // point, and the method then returns null.
			            System.out.println("JsonParser: Response::" + soapEnvelope.getResponse().toString());
			            
			            
			            SoapPrimitive resultsRequestSOAP = (SoapPrimitive) soapEnvelope.getResponse();
			            json = resultsRequestSOAP.toString();
			    		System.out.println("JsonParser: Response::" + resultsRequestSOAP.toString());
			    		// try parse the string to a JSON array
			    		if (json != null && json.length() > 0)
			            {
			            	jArray = new JSONArray(json);
			             	System.out.println("JsonParser: JsonArray parsed");
			            }
		       } catch (Exception e) {
				    // catch exceptions if any
		    	   e.printStackTrace();
				    Log.e("JSON Parser", "getJSONFromUrl: Error parsing data: " + e.getLocalizedMessage());
				}
		  // return the JsonArray
		  return jArray;
		}
	 
	 
	 /**
	  * Returns true only when the reply is "true" in any letter case, since Boolean.parseBoolean
	  * gives false for anything else, such as "1" or "yes". A failed call also gives false, so
	  * false does not tell a failure from a false reply.
	  */
	 public boolean getBooleanFromUrl(final String url) {
		 boolean result = false;
				 try {
					 SoapObject request = new SoapObject(mNamespace, mMethod);
			    		
			    		if (null != mParams && mParams.size() > 0)
			    		{
			    			Iterator iter = mParams.entrySet().iterator();
			    			while (iter.hasNext()) {
			        			  Map.Entry entry = (Map.Entry) iter.next();
			        			  System.out.println("JsonParser: request params: " + (String)entry.getKey() + "/" + (String)entry.getValue());
			        			  PropertyInfo prop = new PropertyInfo();
			        			  prop.setName((String)entry.getKey());
			        			  prop.setType(String.class);
			        			  prop.setValue((String)entry.getValue());
			        			  prop.setNamespace(mNamespace);
			        	            
			        	            request.addProperty(prop);
			        	            
			    			}
			        		}
			    		
			    		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			            soapEnvelope.setOutputSoapObject(request);
			            soapEnvelope.setAddAdornments(false);
			            soapEnvelope.implicitTypes = true;
			            soapEnvelope.dotNet = true;
			           
			            HttpTransportSE androidHttpTransport = new HttpTransportSE(
			            		mUrl,
			                    30000);  
			            
			            androidHttpTransport.debug = true;
			            
			            String soapAction = mNamespace + mMethod;
			            androidHttpTransport.call(soapAction, soapEnvelope);
			            
			            
			            SoapPrimitive resultsRequestSOAP = (SoapPrimitive) soapEnvelope.getResponse();
			            json = resultsRequestSOAP.toString();
			            System.out.println("JsonParser: Response::" + resultsRequestSOAP.toString());
			    		if (json != null && json.length() > 0)
			            {
			             	System.out.println("JsonParser: JsonArray parsed");
			             	result = Boolean.parseBoolean(json);
			            }
		       } catch (Exception e) {
				    // catch exceptions if any
		    	   e.printStackTrace();
				    Log.e("JSON Parser", "getJSONFromUrl: Error parsing data: " + e.getLocalizedMessage());
				}
		  return result;
		}
	 
	 
	 
	 /**
	  * Returns the reply text unchanged, or an empty string when the call fails or the reply is
	  * empty, so these two cases look the same to callers.
	  */
	 public String getStringFromUrl(final String url) {
		 String result = "";
				 try {
					 SoapObject request = new SoapObject(mNamespace, mMethod);
			    		
			    		if (null != mParams && mParams.size() > 0)
			    		{
			    			Iterator iter = mParams.entrySet().iterator();
			    			while (iter.hasNext()) {
			        			  Map.Entry entry = (Map.Entry) iter.next();
			        			  System.out.println("JsonParser: request params: " + (String)entry.getKey() + "/" + (String)entry.getValue());
			        			  PropertyInfo prop = new PropertyInfo();
			        			  prop.setName((String)entry.getKey());
			        			  prop.setType(String.class);
			        			  prop.setValue((String)entry.getValue());
			        			  prop.setNamespace(mNamespace);
			        	            
			        	            request.addProperty(prop);
			        	            
			    			}
			        		}
			    		
			    		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			            soapEnvelope.setOutputSoapObject(request);
			            soapEnvelope.setAddAdornments(false);
			            soapEnvelope.implicitTypes = true;
			            soapEnvelope.dotNet = true;
			           
			            HttpTransportSE androidHttpTransport = new HttpTransportSE(
			            		mUrl,
			                    30000);  
			            
			            androidHttpTransport.debug = true;
			            
			            String soapAction = mNamespace + mMethod;
			            androidHttpTransport.call(soapAction, soapEnvelope);
			            
			            
			            SoapPrimitive resultsRequestSOAP = (SoapPrimitive) soapEnvelope.getResponse();
			            json = resultsRequestSOAP.toString();
			            System.out.println("JsonParser: Response::" + resultsRequestSOAP.toString());
			    		if (json != null && json.length() > 0)
			            {
			             	System.out.println("JsonParser: JsonArray parsed");
			             	result = json;
			            }
		       } catch (Exception e) {
				    // catch exceptions if any
		    	   e.printStackTrace();
				    Log.e("JSON Parser", "getJSONFromUrl: Error parsing data: " + e.getLocalizedMessage());
				}
		  return result;
	
}
}
