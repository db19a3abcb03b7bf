/*
 * Serves one accepted connection on a pool thread. It builds an HttpSession over the socket's
 * streams with a new temp-file manager and runs that session until the socket closes or an
 * exception escapes. Whatever the outcome, the finally block closes both streams and the socket
 * and removes the socket from the server's open set.
 */
package com.garvaria.seekmei.UtilityHelper.files;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

final class ConnectionHandler implements Runnable {
	final AcceptLoop loop;
	
	ConnectionHandler(
			final AcceptLoop loop, 
			final InputStream inputStream, 
			final Socket acceptSocket) {
		this.loop = loop;
		this.input = inputStream;
		this.socket = acceptSocket;
	}
                                                                        
	private final InputStream input;
    private final Socket socket;

    @Override
    public final void run() {
    	OutputStream 	outputStream 	= null;
        try {
            outputStream = this.socket.getOutputStream();
            // Each connection gets its own TempFileManager.
            TempFileManager tempFileManager = loop.server.tempFileManagerFactory.create();
            HttpSession session = new HttpSession(
            		loop.server, 
            		tempFileManager, 
            		this.input, 
            		outputStream, 
            		this.socket.getInetAddress());
            
            // Each execute() call handles one request, so this loop ends only when the socket is
            // closed or execute() throws.
            while (!this.socket.isClosed()) {
                session.execute();
            }
        } catch (Exception e) {
            // A shutdown of this connection is expected and not logged.
        	boolean needLog = true;
        	// Only a SocketException with exactly this message goes unlogged; any other exception
        	// is logged at debug level with its message.
        	if (e instanceof SocketException && "NanoHttpd Shutdown".equals(e.getMessage())) {
        		needLog = false;
            }
        	
        	if(needLog)
        	Log.d("NanoHTTPD", e.getMessage() + " , e: " + e);
        } finally {
            if (outputStream != null) {
                try {
					outputStream.close();
				} catch (IOException e) {
				}
            }
            if (this.input != null) {
                try {
					this.input.close();
				} catch (IOException e) {
				}
            }
            // Unregistering in finally takes the socket out of the set that stop() walks, on both
            // normal and failing exits.
            HttpServer.closeSocket(this.socket);
            this.loop.server.unregisterSocket(this.socket);
        }
    }
}
