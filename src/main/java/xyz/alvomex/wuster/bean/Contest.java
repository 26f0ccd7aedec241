package xyz.alvomex.wuster.bean;

/**
 * A contest in a feed (itemType "contest"); no screen reads its fields yet.
 */
public class Contest extends MultiDataEntity {
}
