/*
 * A base UpnpPlatform that keeps an Android Context and builds its four platform helpers once, in
 * the constructor, through abstract factory methods. The getters then return those same instances.
 * Subclasses supply the factories and the remaining UpnpPlatform methods.
 */
package com.pribenix.upnp.platform;

import android.content.Context;

public abstract class DefaultUpnpPlatform implements UpnpPlatform {

    public static final int DEFAULT_UPNP_HTTP_PORT = 5500;
    public static final int DEFAULT_WEB_SERVER_PORT = 5501;

    protected Context mContext = null;

    protected PlatformServerURI mServerURI = null;
    protected PlatformNetworkUtils mNetworkUtils = null;
    protected PlatformStorageUtils mStorageUtils = null;
    protected PlatformMtpUtils mMtpUtils = null;

    /**
     * mContext is assigned before the factories run so they can use it. Because they are called
     * from this constructor, subclass fields are not yet initialized when the factories execute.
     */
    public DefaultUpnpPlatform(Context context) {
        mContext = context;

        mServerURI = createServerURI();
        mNetworkUtils = createNetworkUtils();
        mStorageUtils = createStorageUtils();
        mMtpUtils = createMtpUtils();
    }


    @Override
    public PlatformServerURI getServerURI() {
        return mServerURI;
    }

    @Override
    public PlatformNetworkUtils getNetworkUtils() {
        return mNetworkUtils;
    }

    @Override
    public PlatformStorageUtils getStorageUtils() {
        return mStorageUtils;
    }

    @Override
    public PlatformMtpUtils getMtpUtils() {
        return mMtpUtils;
    }


    protected abstract PlatformServerURI createServerURI();
    protected abstract PlatformNetworkUtils createNetworkUtils();
    protected abstract PlatformStorageUtils createStorageUtils();
    protected abstract PlatformMtpUtils createMtpUtils();
}
