/*
 * Checks required detail fields before a save. Each check appends one line of text to the message.
 * If any field is missing, one ValidationException carries every message; otherwise the method
 * returns true.
 */
package com.sylaren.validation;

import com.sylaren.exception.ValidationException;

public class DetailValidation {

	public boolean validate(String title, String category, String description, String privacy) throws ValidationException{
				
		String errorMessage = "";

	    if (title == null || title.equals("")){
	        errorMessage += "Please enter a title " + System.getProperty("line.separator");
	    }
	    
	    if(category == null || category.equals("")){
	    	errorMessage += "Category not selected " + System.getProperty("line.separator");
	    }
	    
	    // An empty message means every check passed. Failure is signalled only by the exception,
	    // never by a false return.
	    if(!errorMessage.equals("")){
	    	throw new ValidationException(errorMessage);
	    }
	    return true;
	    
	}
	
	public boolean validate(String title, String description) throws ValidationException {
		String errorMessage = "";
		
	    if (title == null || title.equals("")){
	    	errorMessage += "Please enter a title " + System.getProperty("line.separator");
	    }    
	    
	    // Only the title is checked here, so the exception holds at most one line.
	    if(!errorMessage.equals("")){
			throw new ValidationException(errorMessage);
		}
	    return true;
		
		
	}
	
	
}
