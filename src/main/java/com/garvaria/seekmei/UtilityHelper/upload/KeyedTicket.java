/*
 * Ticket variant that also carries a string key, which starts as null, next to the registry owner
 * passed to the base constructor.
 */
package com.garvaria.seekmei.UtilityHelper.upload;

public final class KeyedTicket extends Ticket {
    final	RequestRegistry		owner;
    public 	String 			key 	= null;
    
    public KeyedTicket(final RequestRegistry owner) {
    	super(owner);
    	this.owner = owner;
    	this.key = null;
    }
}
