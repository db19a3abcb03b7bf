package com.garvaria.seekmei.UtilityHelper.files;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Accepts until the server socket is closed. Each socket is registered before being handed to the
 * executor, so stop() can close it.
 */
public final class AcceptLoop implements Runnable {
	final HttpServer server;
	
	public AcceptLoop(final HttpServer server) {
		this.server = server;
	}
	
	@Override
	public final void run() {
        while (true) {
        	Socket finalAccept = null;
        	InputStream inputStream = null;
        	
        	try {
	            finalAccept = this.server.serverSocket.accept();
	            server.registerSocket(finalAccept);
	            // A 5-second read timeout, so an idle client cannot hold a pool thread forever.
	            finalAccept.setSoTimeout(5000);
	            inputStream = finalAccept.getInputStream();
	            server.taskExecutor.execute(new ConnectionHandler(this, inputStream, finalAccept));
        	} catch (IOException e) {
        	}
        	
            // Errors from accept are ignored; only a closed server socket ends the loop.
            if(server.serverSocket.isClosed()) {
            	break;
            }
        }
    }
}
