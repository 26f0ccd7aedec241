/*
 * Key that matches items by reference and owners by equals. The hash adds the item's hash to the
 * owner key's hash. The volatile alive flag starts true.
 */
package keys;

public final class TargetKey {
  public final Object item;
  public final KeyOwner owner;
  public volatile boolean alive;
  public TargetKey(Object item, KeyOwner owner) {
    this.item = item;
    this.owner = owner;
    this.alive = true;
  }
  // Items are compared by identity, owners by value.
  @Override public boolean equals(Object o) {
    return o instanceof TargetKey
        && ((TargetKey) o).item == item
        && ((TargetKey) o).owner.equals(owner);
  }
  @Override public int hashCode() {
    return item.hashCode() + owner.key.hashCode();
  }
}
