/*
 * Map of tickets by key, guarded by a public ReentrantLock.
 */
package com.garvaria.seekmei.UtilityHelper.upload;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class RequestRegistry {
	public ReentrantLock				lock		= new ReentrantLock();
	public HashMap<String, Ticket> 	tickets 	= new HashMap<String, Ticket>();
	
	public final Ticket take(String key) {
		Ticket ticket = null;
		
		lock.lock();
        
		// take removes and returns the ticket for a key, or null if there is none. Code that adds
		// to the public map must hold the same lock.
		ticket = tickets.remove(key);
		
		lock.unlock();

		return ticket;
	}
}
