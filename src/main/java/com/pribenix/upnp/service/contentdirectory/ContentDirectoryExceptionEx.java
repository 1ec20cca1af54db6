/*
 * Exception type for ContentDirectory failures that can be built from raw codes, jUPnP ErrorCode
 * values, jUPnP ContentDirectoryErrorCode constants or the local extra error enum. The enum-based
 * constructors pass the constant's numeric code to the parent and use its description as the
 * message, optionally followed by caller detail.
 */
package com.pribenix.upnp.service.contentdirectory;

import org.jupnp.model.types.ErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;

public class ContentDirectoryExceptionEx extends ContentDirectoryException {
    private static final long serialVersionUID = -2940949463745024552L;

	public ContentDirectoryExceptionEx(int errorCode, String message) {
        super(errorCode, message);
    }

    public ContentDirectoryExceptionEx(int errorCode, String s, Throwable cause) {
        super(errorCode, s, cause);
    }

    public ContentDirectoryExceptionEx(ErrorCode errorCode, String s) {
        super(errorCode, s);
    }

    public ContentDirectoryExceptionEx(ErrorCode errorCode) {
        super(errorCode);
    }
	

    /**
     * The message is the description, a period and space, the detail, then a closing period.
     */
    public ContentDirectoryExceptionEx(ContentDirectoryErrorCode errorCode, String s) {
        super(errorCode.getCode(), errorCode.getDescription() + ". " + s + ".");
    }

    public ContentDirectoryExceptionEx(ContentDirectoryErrorCode errorCode) {
        super(errorCode.getCode(), errorCode.getDescription());
    }

    /**
     * Example: BAD_METADATA with detail "no title" gives code 712 and message "Cannot create
     * object with the specified meta-data. no title."
     */
    public ContentDirectoryExceptionEx(ContentDirectoryErrorCodeEx errorCode, String s) {
        super(errorCode.getCode(), errorCode.getDescription() + ". " + s + ".");
    }

    public ContentDirectoryExceptionEx(ContentDirectoryErrorCodeEx errorCode) {
        super(errorCode.getCode(), errorCode.getDescription());
    }
}
