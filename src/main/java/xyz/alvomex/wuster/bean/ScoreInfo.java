/*
 * Is filled by parsing a scores reply and only read. updateTime matters only when isCache is true,
 * and scoreList can be null when the reply lacks it.
 */
package xyz.alvomex.wuster.bean;

import java.util.List;

/**
 * The scores of a student: the list, and whether it is a cached copy (made at updateTime) because
 * fresh scores could not be had.
 */
public class ScoreInfo {

    private List<ScoreItem> scoreList;
    private boolean isCache;
    private String updateTime;

    public List<ScoreItem> getScoreList() {
        return scoreList;
    }

    public boolean isCache() {
        return isCache;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
