/*
 * Base for folder-style containers that report child containers and child items as separate
 * counts; AbstractSearchContainer adds only the item count when a folder backs an audio search.
 */
package com.pribenix.upnp.service.contentdirectory.model;

import android.content.Context;

import com.pribenix.upnp.model.types.ObjectIDDescriptor;

import java.net.URI;

abstract public class AbstractFolderContainer extends BaseContainer {
    public AbstractFolderContainer(Context context, ObjectIDDescriptor objectID, URI baseURL, String title,
            boolean addAllItemsContainer) {
        super(context, objectID, baseURL, title, addAllItemsContainer);
    }

    abstract public int getChildContainerCount();

    abstract public int getChildItemCount();
}
