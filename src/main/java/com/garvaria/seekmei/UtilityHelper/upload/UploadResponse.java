/*
 * Result of one doPost: the HTTP status code, which is -1 until a code is read, and the raw
 * response body bytes, which are null if none were read.
 */
package com.garvaria.seekmei.UtilityHelper.upload;

public final class UploadResponse {
        final FileUploader owner;
    	public 	int 	statusCode = -1;
    	public 	byte[] 	body	= null;
    	
    	public UploadResponse(final FileUploader owner) {
    		this.owner = owner;
    	}
}
