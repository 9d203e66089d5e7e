/*
 * Calls a SOAP web service through ksoap2. Each public method builds a SoapObject named by a
 * method string from the app's string resources, adds named parameters, and sends it in a SOAP 1.1
 * envelope over HttpTransportSE. It then reads a single primitive reply. The namespace and
 * endpoint URL are fixed in a constructor and shared by the calls, and the SOAP action is the
 * namespace concatenated with the method name. Failures of the network call and of reading the
 * reply are caught and turned into false or "-1" rather than thrown, even though most methods
 * declare checked exceptions.
 */
package com.sylaren.utils;

import android.content.Context;
import android.util.Log;

import com.sylaren.android.R;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class MessageWS
{
	/**
	 *    WebServices related private Variables
	 */
	

	private  String NAMESPACE;
	/**
	 * Endpoint used by both createAccount overloads and createGallery; checkIsTSOnline ignores it
	 * and reads its own URL from resources.
	 */
	private  String URL;
	/**
	 * Connection timeout in milliseconds (80000 is 80 seconds), passed to HttpTransportSE by every
	 * call except checkIsTSOnline, which uses the library default.
	 */
	private  int    TIME_OUT;
	/**
	 * Read at call time to look up method names and URLs, so it must stay usable for as long as
	 * this object makes calls.
	 */
	private  Context resource;
	
	public MessageWS(Context resource )
	{
		TIME_OUT     = 80000;
		NAMESPACE    = "http://tempuri.org/";
		URL = "http://gallery.example/Service/ServiceForAndroid.asmx";
	    this.resource= resource;
	    
	    Log.w("================*", "access resource");
	    // These resource values replace the hard-coded URL and namespace just assigned, so WS_URL
	    // and WS_NAMESPACE decide the endpoint.
	    URL          = resource.getString(R.string.WS_URL);
		NAMESPACE    = resource.getString(R.string.WS_NAMESPACE);
	}
	
	public MessageWS(Context resource,String NS , String URL )
	{
		TIME_OUT     = 80000;
		this.resource= resource;
		
		NAMESPACE    = NS;
		this.URL     = URL;		    
	    
	}
	
	
	/**
	 * Asks a separate endpoint (WS_TSONLINE_URL and WS_TSONLINE_METHOD) whether it is online. The
	 * reply text goes through Boolean.valueOf, so only "true" in any letter case gives true.
	 * "false", any other text or any exception all give false.
	 */
	public boolean  checkIsTSOnline()
	{
		boolean result    = false; 
		String METHOD     = resource.getString(R.string.WS_TSONLINE_METHOD);
		String SOAP_ACTION= NAMESPACE + METHOD;
		// This local URL hides the field for the rest of the method.
		String URL        = resource.getString(R.string.WS_TSONLINE_URL);
		
		SoapObject client=  new SoapObject(NAMESPACE,METHOD);
		
		SoapSerializationEnvelope envelope= new  SoapSerializationEnvelope(SoapEnvelope.VER11);

        try
        {
	        // Set before the call so ksoap2 writes the request in the form .NET services expect;
	        // the same order is used in every method here.
	        envelope.dotNet=true;
		    envelope.setOutputSoapObject(client);
	
		    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		
	    //this is the actual part that will call the webservice
		    androidHttpTransport.call(SOAP_ACTION, envelope); 
			
		    // A reply that is not a primitive makes the cast throw. The catch then leaves the
		    // default result.
		    SoapPrimitive resultXML =(SoapPrimitive)envelope.getResponse();
			
		    String  temp    =  resultXML.toString();
			
		    result =  Boolean.valueOf(temp);
        }catch(Exception e)
        {
        	    e.printStackTrace();
        }
		return result;
	}
	
	
	/**
	 * Sends facebookUID, firstname and lastname and returns the service's reply text. Any failure
	 * in sending or reading gives "-1", so a caller cannot tell a failure from a service that
	 * itself answered "-1".
	 */
	public String  createAccount (String userid , String  firstname , String lastname)throws IOException, XmlPullParserException ,Exception
	{
	
		String  result    = "-1"; 
		String  METHOD    = resource.getString(R.string.WS_METHOD_CreateAccount);
		String SOAP_ACTION= NAMESPACE + METHOD;
				
		Log.w("================*",resource.getString(R.string.WS_METHOD_CreateAccount));
		Log.w("================*",NAMESPACE);
		Log.w("================*",URL);
		
		SoapObject client=  new SoapObject(NAMESPACE,METHOD);
		
		SoapSerializationEnvelope envelope= new  SoapSerializationEnvelope(SoapEnvelope.VER11);

        PropertyInfo    pUserID        = new   PropertyInfo();
        pUserID.setName("facebookUID");
        pUserID.setValue(userid);
        
        PropertyInfo     pFirstname       = new  PropertyInfo();
        pFirstname.setName("firstname");
        pFirstname.setValue(firstname);
        
        PropertyInfo     pLastname      =   new  PropertyInfo();
        pLastname.setName("lastname");
        pLastname.setValue(lastname); 
        
        
        // Parameters are written in the order they are added, so this order is the element order
        // in the request.
        client.addProperty(pUserID);
        client.addProperty(pFirstname);
        client.addProperty(pLastname);
        
        
        
        
        try
        {
	        envelope.dotNet=true;
		    envelope.setOutputSoapObject(client);
	
		    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,TIME_OUT);
		
		    //this is the actual part that will call the webservice
		    androidHttpTransport.call(SOAP_ACTION, envelope); 
			
		    SoapPrimitive resultXML =(SoapPrimitive)envelope.getResponse();
		    
		    result         =    resultXML.toString();
		    
		    Log.w("====================*", "Response From create account " +result);
		    
		    
        }catch(Exception e)
        {
        		Log.w("=======================*", "AAA" + e.getMessage());
        	    e.printStackTrace();
		        result    = "-1";	
        	
        }
		return result;
	}
	
	/**
	 * Same call as the three-argument overload, to the same WS_METHOD_CreateAccount method, with
	 * one extra "template" element after lastname.
	 */
	public String  createAccount (String userid , String  firstname , String lastname,String template)throws IOException, XmlPullParserException ,Exception
	{
	
		String  result    = "-1"; 
		String  METHOD    = resource.getString(R.string.WS_METHOD_CreateAccount);
		String SOAP_ACTION= NAMESPACE + METHOD;
				
		Log.w("================*",resource.getString(R.string.WS_METHOD_CreateAccount));
		Log.w("================*",NAMESPACE);
		Log.w("================*",URL);
		
		SoapObject client=  new SoapObject(NAMESPACE,METHOD);
		
		SoapSerializationEnvelope envelope= new  SoapSerializationEnvelope(SoapEnvelope.VER11);

        PropertyInfo    pUserID        = new   PropertyInfo();
        pUserID.setName("facebookUID");
        pUserID.setValue(userid);
        
        PropertyInfo     pFirstname       = new  PropertyInfo();
        pFirstname.setName("firstname");
        pFirstname.setValue(firstname);
        
        PropertyInfo     pLastname      =   new  PropertyInfo();
        pLastname.setName("lastname");
        pLastname.setValue(lastname); 
        
        PropertyInfo     pTemplate      =   new  PropertyInfo();
        pTemplate.setName("template");
        pTemplate.setValue(template); 
        
        client.addProperty(pUserID);
        client.addProperty(pFirstname);
        client.addProperty(pLastname);
        client.addProperty(pTemplate);
        
        try
        {
	        envelope.dotNet=true;
		    envelope.setOutputSoapObject(client);
	
		    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,TIME_OUT);
		
		    //this is the actual part that will call the webservice
		    androidHttpTransport.call(SOAP_ACTION, envelope); 
			
		    SoapPrimitive resultXML =(SoapPrimitive)envelope.getResponse();
		    
		    result         =    resultXML.toString();
		    
		    Log.w("====================*", "Response From create account " +result);
		    
		    
        }catch(Exception e)
        {
        		Log.w("=======================*", "AAA" + e.getMessage());
        	    e.printStackTrace();
		        result    = "-1";	
        	
        }
		return result;
	}
	
	/**
	 * Returns true only when the reply text is exactly "SUCCESS" (case-sensitive); any other reply
	 * or any exception inside the try gives false. canvasID is parsed before the try, so "12" is
	 * sent as the integer 12, but "abc" throws NumberFormatException to the caller.
	 */
	public   boolean  createGallery(String facebookUID , String  canvasID, String Category ,String  title ,String description,String Privacy)throws IOException, XmlPullParserException ,Exception
	{
		String  result    = "-1"; 
		String  METHOD    = resource.getString(R.string.WS_METHOD_CreateGallery);
		String SOAP_ACTION= NAMESPACE + METHOD;
				
		SoapObject client=  new SoapObject(NAMESPACE,METHOD);
		
		SoapSerializationEnvelope envelope= new  SoapSerializationEnvelope(SoapEnvelope.VER11);

        PropertyInfo    pFacebookUID     = new   PropertyInfo();
        pFacebookUID.setName("facebookUID");
        pFacebookUID.setValue(facebookUID);
        
        PropertyInfo     pCanvasID       = new  PropertyInfo();
        pCanvasID.setName("canvasID");
        pCanvasID.setValue(Integer.parseInt(canvasID));
        
        PropertyInfo     ptitle      =   new  PropertyInfo();
        ptitle.setName("title");
        ptitle.setValue(title);
        
        PropertyInfo     pCategory = new PropertyInfo();
        pCategory.setName("category");
        pCategory.setValue(Category);
      
      
        PropertyInfo pDescription   = new PropertyInfo();
        pDescription.setName("description");
        pDescription.setValue(description);
      
      
        PropertyInfo pPrivacy   = new PropertyInfo();
        pPrivacy.setName("privacy");
        pPrivacy.setValue(Privacy);
        
        
        // The element order here (category before title) differs from the parameter order of the
        // method.
        client.addProperty(pFacebookUID);
        client.addProperty(pCanvasID);
        client.addProperty(pCategory);
        client.addProperty(ptitle);
        client.addProperty(pDescription);
        client.addProperty(pPrivacy);
        
        try
        {
	        envelope.dotNet=true;
		    envelope.setOutputSoapObject(client);
	
		    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,TIME_OUT);
		
		    //this is the actual part that will call the webservice
		    androidHttpTransport.call(SOAP_ACTION, envelope); 
			
		    SoapPrimitive resultXML =(SoapPrimitive)envelope.getResponse();
		    
		    result         =    resultXML.toString();
		    
		    if(result.equals("SUCCESS"))
		    	return true;
		  
		}catch(Exception e){
        	    
        }
		return false;
	}
}
