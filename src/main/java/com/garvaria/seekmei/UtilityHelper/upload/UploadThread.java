/*
 * Worker thread that runs one FileUploader.doPost and turns the outcome into one final progress
 * callback. That callback carries -2 when doPost returned null; otherwise it carries a JSON object
 * tagged with an error code. The response body is parsed as JSON when possible and is otherwise
 * wrapped under "response". The uploader's connection and worker fields are cleared when the
 * thread finishes.
 */
package com.garvaria.seekmei.UtilityHelper.upload;

import android.util.Log;

import org.json.JSONObject;

final class UploadThread extends Thread {
	final 	FileUploader uploader;
			
	UploadThread(final FileUploader uploader) {
		super();
		this.uploader = uploader;
	}
	
	@Override
	public final void run() {
		UploadResponse result = uploader.doPost();
		
		JSONObject response = new JSONObject();
		int errno			= -3;
		
		if(result == null) {
			// -2 means doPost failed or rejected its inputs. Cap 99 keeps this report below 100.
			errno = -2; 
			
			Log.e("HttpFileUploader", "response is null. callback : " + this.uploader.callback);
            if(this.uploader.callback != null)
            {                        
            	this.uploader.notifyProgress(
                            this.uploader.transferred, 
                            this.uploader.contentLength, 
                            errno, 
                            response, 
                            99);
            }                    
		} else {
			if(result.body != null && result.body.length != 0) {
            	String text = null;
            	try {
            		text = new String(result.body);
            		response = new JSONObject(text);
            	} catch(Exception e) {
            		if(text != null) {
	            		try {
	        				response.put("response", text);
	        			} catch (Exception e1) {
	        			}
            		}
            	}
			}			
			
			// Fewer bytes written than declared, for example after a file shrank or cancel()
			// stopped the copy, counts as incomplete. errno is then -3, unless the server returned
			// a non-2xx code, which is passed through instead.
			if (uploader.transferred < uploader.contentLength) {					
				errno = -3;
				// statusCode -1 means no code was read; in that case, as with a 2xx code, errno
				// stays -3.
				if(result.statusCode == -1 
						|| (result.statusCode / 100) == 2) {
						
				} else {
					errno = result.statusCode;
				}				
				
				try {
					// The code is stored under "code", or under "ec" if the body already has a
					// "code" key, so the server's own value is kept.
					if(response.has("code"))
						response.put("ec", errno);
					else
						response.put("code", errno);
				} catch (Exception e) {
				}
				
				this.uploader.notifyProgress(
						uploader.transferred, 
						uploader.contentLength, 
						errno, 
						response, 
						99);

			} else {
				// Complete upload: errno is 0 for any 2xx status and otherwise the status itself,
				// for example 500, or -1 if no status was read.
				errno = 0;
				if(!((result.statusCode / 100) == 2)) {                        
					errno = result.statusCode;
				}
				
				try {
					if(response.has("code"))
						response.put("ec", errno);
					else
						response.put("code", errno);
				} catch (Exception e) {
				}

				// cap 0 lets this final report reach 100.
				this.uploader.notifyProgress(
						uploader.transferred, 
						uploader.contentLength, 
						errno, 
						response, 
						0);
			}	
		}
		
		// Clearing these fields lets a later start() or cancel() skip disconnecting and joining
		// this finished upload.
		this.uploader.connection	= null;
		this.uploader.worker = null;
	}
}
