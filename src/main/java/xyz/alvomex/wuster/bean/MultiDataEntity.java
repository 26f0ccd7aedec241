package xyz.alvomex.wuster.bean;

import java.io.Serializable;

/**
 * Base of every item that the server sends in a mixed list. list.BaseListFragment.ItemDeserializer
 * picks the subclass from the item's "itemType" field. The subclasses that send the field back
 * declare it themselves, so it is not declared here (Gson refuses a field name twice in one
 * hierarchy).
 */
public abstract class MultiDataEntity implements Serializable {
}
