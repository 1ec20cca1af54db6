/*
 * Contract for a startable, cancellable command reporting to a typed listener.
 */
package com.pribenix.upnp.control.action;

public interface ActionCommand<T extends ActionCommandListener> {
	void setListener(T listener);
	void setUserData(Object userData);
	
	void startAction();
	void cancel();
}
