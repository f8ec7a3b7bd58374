/*
 * Wraps a PermissionStore in a public, reassignable delegate field.
 */
package app.permission;

import store.PermissionStore;

public class PermissionHolder {

    public PermissionStore delegate;

    public PermissionHolder(final PermissionStore store) {
        this.delegate = store;
    }
}
