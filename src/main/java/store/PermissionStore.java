package store;

/**
 * The store that a PermissionHolder holds.
 */
public interface PermissionStore {
}
