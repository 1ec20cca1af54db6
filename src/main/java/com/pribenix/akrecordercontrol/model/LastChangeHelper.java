package com.pribenix.akrecordercontrol.model;

import java.util.Observable;

/**
 * Base for helpers that fold event deltas into one data object. Observers receive the user data
 * given at construction.
 */
public abstract class LastChangeHelper<T, L> extends Observable {	
	protected final T mData;
	protected final Object mUserData;
	protected boolean mInitialized;
	
	public LastChangeHelper(Object data) {
		mInitialized = false;
		mUserData = data;
		// This runs inside the base constructor, so subclass instance fields are not yet set when
		// createData executes.
		mData = createData();
	}
	
	public synchronized T getData() {
		// The data is only considered valid once a last change has been applied.
		return mInitialized ? mData : null;
	}
	
	public synchronized void setLastChange(L lastChange) {
		if (updateLastChange(lastChange)) {
			// The first applied last change makes the data valid.
			if (!mInitialized) mInitialized = true;
			
			setChanged();
		}
	}
	
	/**
	 * Changes are only flagged by setLastChange. Observers run when this is called, and Observable
	 * clears the flag, so repeating the call without a new change does nothing.
	 */
	public void notifyAllObservers() {
		if (hasChanged()) {
			notifyObservers(mUserData);
		}
	}
	
	protected abstract T createData();
	protected abstract boolean updateLastChange(L lastChange);
}
