/*
 * Holds an uploader and arbitrary user data for one request, tied to the registry it was made for;
 * both start as null.
 */
package com.garvaria.seekmei.UtilityHelper.upload;

public class Ticket {
    final	RequestRegistry		registry;
    public	FileUploader 	uploader;
    public 	Object 			userData;
    
    public Ticket(final RequestRegistry registry) {
    	this.registry = registry;
    	this.uploader = null;
    	this.userData = null;
    }
}
