/*
 * Callback contract that delivers an integer message code with an arbitrary payload.
 */
package com.brivelor.ibb;

public interface MessageInterface {
	
	public abstract void recvMsg(int msgInt, Object msg);

}
