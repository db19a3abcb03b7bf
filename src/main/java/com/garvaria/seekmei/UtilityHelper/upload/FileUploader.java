/*
 * Uploads one file and/or a set of string form fields as a multipart/form-data POST on a
 * background UploadThread, reporting percent progress through an UploadCallback. start() cancels
 * any current upload, resets state, stores the inputs and launches the thread, which calls doPost
 * and then reports the final result. doPost first computes the full Content-Length, then writes
 * the fields, the file part and the closing boundary, counting bytes in transferred, and finally
 * reads the status and body. contentLength, transferred and connection are shared with
 * UploadThread and cancel().
 */
package com.garvaria.seekmei.UtilityHelper.upload;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public final class FileUploader {
    public String 						tag						= null;
    public UploadCallback				callback				= null;
    public String 						url 					= null;
    public JSONObject 					params					= null;
    public String 						filePath				= null;
    /**
     * Declared multipart size, computed before anything is sent; progress percentages divide by
     * it.
     */
    long 								contentLength			= 0;
    /**
     * Bytes actually written so far; UploadThread compares this with contentLength to decide
     * whether the upload completed.
     */
    long 								transferred				= 0;
    /**
     * Set while doPost runs. cancel() disconnects it and sets it to null, which also stops the
     * file copy loop.
     */
    HttpURLConnection					connection				= null;
    Thread                              worker                  = null;
    
    /**
     * Picks the part's Content-Type from the text after the last '.', ignoring case. "a.PNG" gives
     * image/png and "a.jpg" gives image/jpeg; anything else, including "a.jpeg" or a path with no
     * dot, gives application/octet-stream.
     */
    private static String contentTypeOf(String path) {
        String ext = "";
        if(path != null) {
            int mark = path.lastIndexOf(".");
            if(-1 != mark) {
                ext = path.substring(mark + 1);
                if(ext == null)
                    ext = "";
            }
        }
        
        if(ext.compareToIgnoreCase("png") == 0) 
            return "image/png";
        
        if(ext.compareToIgnoreCase("jpg") == 0) 
            return "image/jpeg";
        
        return "application/octet-stream";
    }
    
    /**
     * Progress is sent * 100 / total, and 0 when total is 0 or less. With cap 99 it
     * is capped at 99, so only a call with cap 0 can report 100. For example, 5000 of 5000 bytes
     * with cap 99 reports 99.
     */
    void notifyProgress(long sent, long total, int errorCode, JSONObject response, int cap) {                
        byte progress = 0;
        if(99 == cap) {
        	// 100 * sent is computed in long, so large byte counts do not overflow before the
        	// division.
        	int p = total > 0 ? (int)(100 * sent / total) : 0;
            progress = (byte)(p > 99?99:p);
        } else {
            // Here the percent is not clamped; for example, 2500 of 5000 gives 50.
            progress = total > 0 ? (byte)(sent*100/total) : 0;
        }
        
        Log.d("HttpFileUploader", "processOnCallback count:" + progress + " , transferedLength : " + sent + " , contentLength : " + total + " , ec : " + errorCode + " , num : " + cap);
        // With no callback, the call only logs.
        if(callback != null)
            callback.onProgress(this, progress, errorCode, response);        
    }
    
    /**
     * Clears the inputs and counters but not connection or worker, which cancel() handles; start()
     * calls cancel() before this.
     */
    private void reset() {
        url 					= null;
        params					= null;
        filePath				= null;
        callback				= null;
        tag						= null;
        contentLength			= 0;
        transferred				= 0;
    }
    
    final UploadResponse doPost() {
        // Returns null without connecting if url is empty, or if there are no params and filePath
        // does not name an existing regular file. When params are set, the file is not checked
        // here.
        if(url == null || url.length() == 0)
            return null;

        if(params == null) {
        	if(filePath == null || filePath.length() == 0)
        		return null;
        	
        	File file = new File(filePath);
        	if(!file.exists())
        		return null;
        	
        	if(!file.isFile())
        		return null;
        }
        
        JSONObject jsonResponse = new JSONObject();

        DataOutputStream 	out 				= null;
        HttpURLConnection 	http 				= null;
        BufferedInputStream bis 				= null;
        InputStream         fis                 = null;
        ByteArrayOutputStream baos 				= null;
        UploadResponse      response            = null;
                
        // The counters are reset on each call so progress starts from zero.
        contentLength 							= 0;
        transferred 							= 0;
        connection								= null;
        
        try {
            // Default form field name for the file part; a "fileFormName" key in params overrides
            // it.
            String fileFormName = "upFile";
            byte[] paramsData = null;
            
            // A random UUID is used as the boundary, so it is unlikely to appear inside the field
            // values or file bytes.
            final String boundary = UUID.randomUUID().toString();
            
            if(params != null){
                StringBuilder stringBuilder = new StringBuilder();
                
                
                Iterator<String> paramsKeys = params.keys();
                while(paramsKeys.hasNext()) {
                    String key = paramsKeys.next();
                    if(key == null)
                        continue;
                    
                    String objValue = null;
                    // getString may throw for a value it cannot return as text, and such a key is
                    // skipped.
                    try {
                        objValue = params.getString(key);
                        objValue = (objValue == null)?"":objValue;
                    } catch (Exception e) {
                        continue;
                    }
                    
                    // This key is matched ignoring case and is never sent as a form field of its
                    // own.
                    if(key.compareToIgnoreCase("fileFormName") == 0) {
                        fileFormName = objValue;
                        continue;
                    }
                    
                    // Each field is written as "--boundary", a Content-Disposition line, a blank
                    // line, the value and CRLF. For example, key id with value 7 gives --B CRLF,
                    // Content-Disposition: form-data; name="id" CRLF, CRLF, 7 CRLF.
                    stringBuilder.append("--" + boundary + "\r\n");
                    
                    stringBuilder.append(
                            "Content-Disposition: form-data; name=\"" + key +
                            "\"\r\n");
                    
                    
                    stringBuilder.append("\r\n");
                    
                    stringBuilder.append(objValue);
                    
                    stringBuilder.append("\r\n");
                }
                
                // getBytes() uses the default charset (UTF-8 on Android), the same encoding used
                // for every other length counted below.
                paramsData = stringBuilder.toString().getBytes();
            }
            
            if(paramsData != null)
            	contentLength += paramsData.length;
            
            // Only the file part's size is counted here: its header bytes, the file's length on
            // disk and the trailing CRLF. The header text is built again identically when writing,
            // so the two blocks must stay in step.
            if(filePath != null) {
            	File f = new File(filePath);
            	StringBuilder partHeader = new StringBuilder();
            	partHeader.append("--" + boundary + "\r\n");
            	
            	partHeader.append("Content-Disposition: form-data; name=\"" + fileFormName + "\"; filename=\""
                        + f.getName()
                        + "\"\r\n");
            	
            	partHeader.append("Content-Type: " + contentTypeOf(filePath) + "\r\n");
            	
            	
            	partHeader.append("\r\n");
            	
            	// For example, a 150-byte part header plus a 10000-byte file plus CRLF adds 150 +
            	// 10000 + 2 = 10152.
            	contentLength += 
            			partHeader.toString().getBytes().length + f.length() + "\r\n".getBytes().length;
            }
            
            // A UUID string has 36 characters, so this closing line is 2 + 36 + 2 + 2 = 42 bytes.
            byte[] endData = ("--" + boundary + "--\r\n").getBytes();
            
            contentLength += endData.length;
            
        	// The stored connection is what cancel() disconnects from another thread.
        	connection = (HttpURLConnection) (new URL(url)).openConnection();
        	http = connection;
            // The 15-second read timeout bounds the wait for the server's reply.
            http.setReadTimeout(15000);
            http.setDoInput(true);
            http.setDoOutput(true);
            http.setUseCaches(false);
            http.setRequestMethod("POST");
            http.setRequestProperty("Connection", "keep-alive");
            http.setRequestProperty("Charsert", "UTF-8");
            // The boundary here must be the same string used to delimit every part written below.
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary="+ boundary);
            // Total = params bytes + file part header + file length + CRLF + closing boundary
            // "--boundary--\r\n".
            http.setRequestProperty("Content-Length",
                    String.valueOf(contentLength));
            
            /** * 构建数据的正文 */
            out = new DataOutputStream(http.getOutputStream());
            
            // Field bytes are written first, before the file part.
            if(paramsData != null && paramsData.length != 0) {
            	out.write(paramsData);
            	transferred += paramsData.length;
            	if(callback != null) {
            		// Cap 99 keeps progress below 100 while writing, until UploadThread's final
            		// report.
            		this.notifyProgress(
            				transferred, 
            				contentLength, 
            				0, 
            				jsonResponse, 
            				99);
            	}
            }
                        
            if(filePath != null) {
            	File f = new File(filePath);
	            StringBuilder partHeader = new StringBuilder();
	            partHeader.append("--" + boundary + "\r\n");
	            
	            partHeader.append("Content-Disposition: form-data; name=\""
	                            + fileFormName + "\"; filename=\""
	                            + f.getName()
	                            + "\"\r\n");
	            partHeader.append("Content-Type: " + contentTypeOf(filePath) + "\r\n");
	            
	            
	            partHeader.append("\r\n");
	            
	            // This header is built with the same text as in the sizing step, so the bytes
	            // written match the declared length.
	            byte partHeaderData[] = partHeader.toString().getBytes();
	            
	            out.write(partHeaderData);
	            transferred += partHeaderData.length;
	                    
	            // If the file is missing at this point, no file bytes are written, and transferred
	            // ends short by whatever length the sizing step counted.
	            if(f.exists()) {
		            fis = new FileInputStream(f);
		            // The file is copied in 1 KiB chunks with a progress report after each one; a
		            // 10000-byte file gives 10 reports, the last chunk being 784 bytes.
		            byte[] buffer = new byte[1024];
		            int len;
		            //write file data to out stream
		            while((len = fis.read(buffer)) != -1) {
		            	// cancel() sets connection to null, so the copy stops before writing the
		            	// next chunk.
		            	if(connection == null)
		            		break;
		            	
		                out.write(buffer, 0, len);
		                transferred += len;
		                
		                if(callback != null) {
		                    this.notifyProgress(
		                            transferred, 
		                            contentLength, 
		                            0, 
		                            jsonResponse, 
		                            99);
		                }
		            }
		            
		            fis.close();
	            }
	            
	            byte[] crlf = "\r\n".getBytes();
	            out.write(crlf);
	            transferred += crlf.length;
	        }
            out.write(endData);
            transferred += endData.length;
            out.flush();
            
            try {
                // Waits half a second after flushing before reading the status; an interrupt from
                // cancel() just ends this wait early.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            
            response = new UploadResponse(this);
            try{
                // statusCode stays -1 if getResponseCode throws, and UploadThread treats that like
                // a 2xx status.
                response.statusCode = http.getResponseCode();
            } catch(Exception e){}
            
            // getInputStream throws for statuses of 400 and above, which sends control to the
            // catch block, so doPost returns null.
            InputStream in = http.getInputStream();
            if(in != null){
                byte[] buffer = new byte[1024];
                int count = 0;
                bis = new BufferedInputStream(in);
                baos = new ByteArrayOutputStream();
                boolean exit = false;
                // Reading ends only after two end-of-stream results in a row, 100 ms apart; any
                // data read in between restarts that check.
                while(true){
                     count = bis.read(buffer);
                     if(-1 == count){
                         if(!exit){
                             exit = true;
                             try {
                                 Thread.sleep(100);
                             } catch (InterruptedException e) {
                             }
                             continue;
                         }
                         break;
                     }
                     
                     exit = false;
                     
                     if(count > 0) {
                         baos.write(buffer, 0, count);
                     }
                }
                
                response.body = baos.toByteArray();
            }
            
        } catch(Exception e) {
        	// On any failure, whatever was opened is closed, connection is cleared and null is
        	// returned, which UploadThread reports as -2.
        	Log.e("HttpFileUploader", "doPost error. ", e);
        	if(fis != null) try{fis.close();} catch(Exception e2){}
        	if(out != null) try{out.close();} catch(Exception e2){}
        	if(http != null) try{http.disconnect();} catch(Exception e2){}
        	connection = null;
        	return null;
        }

        // On the normal path, the streams are closed and the connection is disconnected before the
        // response is returned.
        if(baos != null) try{baos.close();} catch(Exception e){}
        if(bis != null) try{bis.close();} catch(Exception e){}
        if(out != null) try{out.close();} catch(Exception e){}
        if(http != null) {
        	try{
        		http.disconnect();
        		connection = null;
        	} catch(Exception e){}
        }

        return response;
    }
    
    public final void start(String url, JSONObject params, String filePath, UploadCallback callback, String tag) {
    	// Cancelling and resetting first stops a previous upload's connection and thread before
    	// the new inputs are stored. The upload runs on the new thread, and this call returns at
    	// once.
    	cancel();
    	
    	reset();
    	
    	this.url = url;
    	this.params = params;
    	this.filePath = filePath;
    	this.callback = callback;
    	this.tag = tag;
    	
    	worker = new UploadThread(this);
    	worker.start();
    }
    
    public final void cancel() {
    	// Disconnecting and clearing connection ends doPost's copy loop at its next chunk, and the
    	// interrupt cuts its sleeps short.
    	if(connection != null) {
    		try {
    			connection.disconnect();
    		} catch(Exception e) {
    		}
    		
    		connection = null;
    	}
    	
    	if(this.worker != null) {
    		worker.interrupt();
    		try {
				// join waits at most 2 seconds. If the worker is still running after that, this
				// field is cleared anyway and the thread keeps going.
				worker.join(2 * 1000);
			} catch (InterruptedException e) {
			}
    		worker = null;
    	}
    }
    
    @Override
    public final void finalize() {
    	cancel();
    	reset();
    }
}
