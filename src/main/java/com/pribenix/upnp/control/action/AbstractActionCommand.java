/*
 * Runs one UPnP action on a dedicated thread that owns an Android Looper. startAction starts the
 * thread; run prepares the looper, records it unless cancel came first, and builds a handler. It
 * then checks preconditions and either calls startCommand or queues a TERMINATE message, and
 * loops. Subclasses make asynchronous control-point calls and post CONTINUE or TERMINATE back
 * through doContinue and doTerminate, so follow-up work runs on this thread. terminateCommand
 * reports finished to the listener and quits the looper; mLooper being non-null marks the command
 * as live.
 */
package com.pribenix.upnp.control.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.utils.LogHelper;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionException;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceType;

public abstract class AbstractActionCommand<T extends ActionCommandListener> extends Thread implements ActionCommand<T> {
	protected final String TAG = LogHelper.makeLogTag(getClass());
	
	/**
	 * Message what-codes for mThreadHandler: CONTINUE dispatches to continueCommand and TERMINATE
	 * to terminateCommand.
	 */
	protected final int CONTINUE = 1;
	protected final int TERMINATE = 2;
	
	protected Context mContext = null;
	protected ControlPoint mControlPoint = null;
	protected UpnpDevice mTargetDevice = null;
	protected T mListener = null;
	protected Object mUserData = null;
	
	/**
	 * Set in run and cleared by quit under the object lock; subclass callbacks test it to ignore
	 * replies after cancel or finish.
	 */
	protected Looper mLooper = null;
	protected Handler mThreadHandler = null;
	/**
	 * Read in run under the same lock as cancel; if set before run records its looper, the thread
	 * returns without looping.
	 */
	private boolean mCancelled = false;
	
	public AbstractActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice) {
		super();
		
		mContext = context;
		mControlPoint = controlPoint;
		mTargetDevice = targetDevice;
	}

	public void setListener(T listener) {
		mListener = listener;
	}

	public void setUserData(Object userData) {
		mUserData = userData;
	}
	
	protected T getListener() {
		return mListener;
	}
	
	@Override
	public synchronized void startAction() {
		super.start();
	}

	@Override
	public synchronized void cancel() {
		mCancelled = true;
		quit();
	}

	@Override
	public void run() {
		// Must come before Looper.myLooper and the Handler below, which need a looper on this
		// thread.
		Looper.prepare();
		
		// Shares the lock with cancel: either cancel is seen here, or it finds mLooper set and
		// quits it.
		synchronized (this) {
			if (mCancelled) return;
			mLooper = Looper.myLooper();
		}
		// Bound to this thread's looper, so continueCommand and terminateCommand run here
		// whichever thread posts to it.
		mThreadHandler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CONTINUE :
					continueCommand();
					break;
					
				case TERMINATE :
					terminateCommand((ActionException)msg.obj);
					break;
				}
			}
		};
		
		if (validate() == false) {
			// The listener sees an action error code and message.
			doTerminate(new ActionException(ErrorCode.ACTION_FAILED));
		} else {
			startCommand();
		}
		
		// Blocks until quit or cancel stops the looper.
		Looper.loop();
	}
	
	protected void terminateCommand(ActionException exception) {
		final T listener = mListener;
		if (listener != null) {
			String errorMsg = null;
			// A null exception means success and is reported as code 0 with a null message.
			int errorCode = (exception != null ? exception.getErrorCode() : 0);
			errorMsg = (exception != null ? exception.getMessage() : null);
			
			if (errorMsg != null) {
				if (LogHelper.isDebug()) LogHelper.e(TAG, "Action Failed : " + errorMsg);
			}
			
			listener.finished(mTargetDevice, errorCode, errorMsg, mUserData);
		}
		
		// Ends the loop after reporting, letting the thread exit.
		quit();
	}
	
	/**
	 * Clearing mLooper makes a second call a no-op.
	 */
	protected synchronized void quit() {
		if (mLooper != null) {
			mLooper.quit();
			mLooper = null;
		}
	}
	
	/**
	 * Only usable once run has created mThreadHandler, i.e. from startCommand onward.
	 */
	protected void doContinue() {
		mThreadHandler.sendEmptyMessage(CONTINUE);
	}
	
	protected void doTerminate(ActionException exception) {
		Message msg = mThreadHandler.obtainMessage(TERMINATE, exception);
		mThreadHandler.sendMessage(msg);
	}
	
	/**
	 * Fails when any constructor argument is null or the device lacks the named service or action.
	 */
	protected boolean validate() {
		if (mContext == null || mControlPoint == null || mTargetDevice == null) return false;
		
		final Service service = getService();
		final Action action = getAction();
		if (service == null || action == null) return false;
		
		return true;
	}
	
	protected abstract void startCommand();
	
	protected abstract void continueCommand();

	protected abstract String getServiceName();
	
	protected Service getService() {
		final String serviceName = getServiceName();
		Service service = null;
		if (mTargetDevice != null) {
			// Wraps the plain service name as a standard UPnP service type before looking it up on
			// the device.
			final ServiceType serviceType = new UDAServiceType(serviceName);
			service = mTargetDevice.getDevice().findService(serviceType);
		}
		
		return service;
	}

	protected abstract String getActionName();
	
	/**
	 * Looks the service up again; yields null if the service is absent or does not declare the
	 * action.
	 */
	protected Action getAction() {
		final Service service = getService();
		return (service != null ? service.getAction(getActionName()) : null);
	}
}
