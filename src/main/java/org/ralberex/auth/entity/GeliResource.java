/*
 * Describes a protected resource by id, name and ancestor ids; hasRight accepts an ACL grant on
 * any of those ancestor ids.
 */
package org.ralberex.auth.entity;

import java.util.ArrayList;
import java.util.List;

public interface GeliResource {

    GeliResource RootResource = new GeliResource() {
        List<String> ancestors = new ArrayList<String>();

        public String getResourceId() {
            return "root";
        }

        public String getName() {
            return "整个系统";
        }

        // Adds root once under the lock and returns that same list to every caller.
        public synchronized List<String> getAncestors() {
            if (ancestors.isEmpty()) {
                ancestors.add(getResourceId());
            }
            return ancestors;
        }
    };

    String getResourceId();

    String getName();

    List<String> getAncestors();
}
