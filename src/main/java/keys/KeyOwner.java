/*
 * Wraps one string key as a value object; equals and hashCode both use the key, so it must be
 * non-null.
 */
package keys;

/**
 * The owner side of a {@link TargetKey}: two owners are equal when their keys are.
 */
public final class KeyOwner {
    public final String key;

    public KeyOwner(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyOwner && ((KeyOwner) o).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
