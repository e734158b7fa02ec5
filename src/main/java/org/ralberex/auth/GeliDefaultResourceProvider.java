/*
 * Resolves only the id root, to RootResource; any other id, null included, throws
 * UnsupportedOperationException.
 */
package org.ralberex.auth;

import org.ralberex.auth.entity.GeliResource;

/**
 * default implement of a GeliResourceProvider
 */
public class GeliDefaultResourceProvider implements GeliResourceProvider {

    @Override
    public GeliResource getResource(String resourceId) {
        if ("root".equals(resourceId)) {
            return GeliResource.RootResource;
        }
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
