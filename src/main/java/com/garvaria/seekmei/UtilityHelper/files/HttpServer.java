/*
 * Base for a small HTTP server bound to the loopback address; subclasses answer requests through
 * serve(). start() binds port 16888 and launches an AcceptLoop thread, which hands each connection
 * to a bounded thread pool through taskExecutor. Open client sockets are tracked in a set guarded
 * by this object's monitor. stop() closes the listening socket, every tracked socket and the pool,
 * then waits for the accept thread to finish.
 */
package com.garvaria.seekmei.UtilityHelper.files;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class HttpServer {

    public final int 			port;
    public ServerSocket			serverSocket;
    public Thread 				listenThread;
    /**
     * AcceptLoop adds to this set and ConnectionHandler removes from it on different threads, so
     * it is touched only inside synchronized methods.
     */
    private Set<Socket> 		openSockets = new HashSet<Socket>();
    public boolean 				running = false;
    /**
     * The pool keeps 10 core threads and allows 20 in all, and idle extra threads end after 5
     * seconds. Up to 30 tasks can wait in the queue; when it is full, the oldest waiting
     * connection handler is discarded unrun to make room.
     */
    private ThreadPoolExecutor 	executor = new ThreadPoolExecutor( 
                                   10,                       //core thread                           
                                   20,                        //max thread                            
                                   5,                         //time                             
                                   TimeUnit.SECONDS,         //time unit
                                   //work queue
                                   new ArrayBlockingQueue<Runnable>(30),     
                                   new ThreadPoolExecutor.DiscardOldestPolicy()     
                                   );
    
    TempFileManagerFactory tempFileManagerFactory;
    TaskExecutor taskExecutor;

	public final String serverName = null;

    public HttpServer() {
        // Every instance binds this same fixed port.
        this.port = 16888;
        this.tempFileManagerFactory = new DefaultTempFileManagerFactory(this);
        this.taskExecutor = new PoolTaskExecutor(this.executor);
    }

    /**
     * Decodes as UTF-8, turning '+' into a space and %XX escapes into bytes. It returns null if
     * the charset name is unsupported, while a malformed escape throws IllegalArgumentException,
     * which is not caught here.
     */
    protected static String urlDecode(String str) {
        String decoded = null;
		try {
			decoded = URLDecoder.decode(str, "UTF8");
		} catch (UnsupportedEncodingException ignored) {
		}
		
		return decoded;
    }

    static final void closeSocket(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private synchronized void closeAllSockets() {
        // Runs inside synchronized stop(). A close failure on one socket is ignored and the loop
        // goes on, and sockets stay in the set until each handler unregisters them.
        for (Socket  socket : this.openSockets) {
            closeSocket(socket);
        }
    }

    public JsonResponse defaultResponse(JsonRequest jsonRequest) {
        // Stores the raw query string among the params under a fixed key before answering 404 with
        // a plain-text body.
        jsonRequest.getParams().put("NanoHttpd.QUERY_STRING", jsonRequest.getQueryString());
        return new JsonResponse(Status.NOT_FOUND, "text/plain", "Not Found");
    }

    /**
     * Answers one request; HttpSession calls it for every request it reads.
     */
    public abstract JsonResponse serve(JsonRequest jsonRequest);

    /**
     * Binds the loopback address on the port and starts the AcceptLoop thread.
     */
    public final synchronized void start() throws IOException {
        this.serverSocket = new ServerSocket();
        // Only loopback clients can connect. Setting reuse-address before bind lets a later bind
        // reuse a port whose old connections are still in TIME_WAIT.
        this.serverSocket.setReuseAddress(true);
        this.serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), this.port));
        this.listenThread = new Thread(new AcceptLoop(this));
        // As a daemon thread, the accept loop does not keep the process alive.
        this.listenThread.setDaemon(true);
        this.listenThread.start();
        this.running = true;
    }

    /**
     * Stops the server.
     */
    public final synchronized void stop() {
    	try{
	        if (this.serverSocket != null) {
	            try {
					this.serverSocket.close();
				} catch (IOException e) {
				}
	        }
	
	        // The listening socket is closed first so the blocked accept() throws, AcceptLoop sees
	        // isClosed() and exits. Closing the client sockets then makes reads on handler threads
	        // fail.
	        closeAllSockets();
	        
	        try {
	        	// shutdownNow interrupts running handlers and drops any still waiting in the
	        	// queue.
	        	if(this.executor != null)
	        		this.executor.shutdownNow();
	        } catch(Exception e) {
	        	Log.e("threadPoolExecutor", e.getMessage(), e);
	        }
	        
	        // join() has no timeout. running becomes false only if it returns normally; an
	        // exception here is printed and leaves running true.
	        if(this.listenThread != null)
	        	this.listenThread.join();
	        this.running = false;
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    }

    public final synchronized void registerSocket(Socket socket) {
        this.openSockets.add(socket);
    }

    public final synchronized void unregisterSocket(Socket socket) {
        this.openSockets.remove(socket);
    }
}
