/*
 * Looks up a resource by id; GeliAcl.getResource calls it.
 */
package org.ralberex.auth;

import org.ralberex.auth.entity.GeliResource;

public interface GeliResourceProvider {
    GeliResource getResource(String resourceId);
}
