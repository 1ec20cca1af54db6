/*
 * Holds an object ID paired with a result string, both set at construction and read back through
 * getters.
 */
package com.pribenix.upnp.model.types;

public class CreationResult {

    protected String mObjectID = null;
    protected String mResult = null;

    public CreationResult(String objectID, String result) {
        mObjectID = objectID;
        mResult = result;
    }

    public String getObjectID() {
        return mObjectID;
    }

    public String getResult() {
        return mResult;
    }

}
