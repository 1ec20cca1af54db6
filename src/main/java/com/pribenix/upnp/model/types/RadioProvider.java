/*
 * Enumerates the supported radio providers, each with a lowercase name. It looks up a provider by
 * name case-insensitively by lowercasing the input before an exact comparison.
 */
package com.pribenix.upnp.model.types;

import java.util.Locale;

public enum RadioProvider {

    VTUNER("vtuner"),
    DEEZER("deezer");

    private String mProviderName = null;

    RadioProvider(String name) {
        mProviderName = name;
    }

    public String getProviderName() {
        return mProviderName;
    }

    /**
     * Uses an exact, case-sensitive comparison, and null yields false.
     */
    public boolean equalsProviderName(String name) {
        return name != null ? name.equals(mProviderName) : false;
    }

    public static RadioProvider valueOfProviderName(String name) {
        RadioProvider provider = null;
        if (name != null) {
            // Locale.US keeps lowercasing independent of the device locale, where rules such as
            // the Turkish dotted i would change the result.
            name = name.toLowerCase(Locale.US);
            RadioProvider[] providers = values();
            for (RadioProvider p : providers) {
                if (p.equalsProviderName(name)) {
                    provider = p;
                    break;
                }
            }
        }
        return provider;
    }

}
