/*
 * Checked exception carrying a DownloadErrorCode, with or without a message, so a catcher can turn
 * the failure into a code through getErrorCode.
 */
package com.pribenix.upnp.download;

public class DownloadException extends Exception {
	private static final long serialVersionUID = -5937024320195315407L;
	private final DownloadErrorCode mErrorCode;
	
    public DownloadException(DownloadErrorCode errorCode) {
        super();
        mErrorCode = errorCode;
    }
    
    public DownloadException(DownloadErrorCode errorCode, String s) {
        super(s);
        mErrorCode = errorCode;
    }
    
    public DownloadErrorCode getErrorCode() {
    	return mErrorCode;
    }
}
