/*
 * Abstract base whose subclasses each supply a string tag.
 */
package home;

public abstract class TaggedItem {

  public abstract String getTag();

}
