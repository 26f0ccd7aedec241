/*
 * Carries a status code and a list of ScoreInfo records; the list reference is stored and returned
 * as given, so every holder shares one ArrayList.
 */
package xyz.alvomex.wuster.event;

import java.util.ArrayList;

import xyz.alvomex.wuster.bean.ScoreInfo;

/**
 * 成绩数据更新事件
 */
public class ScoreEvent {
    private int status;
    private ArrayList<ScoreInfo> list;

    public ScoreEvent(int status, ArrayList<ScoreInfo> list) {
        this.status = status;
        this.list = list;
    }

    public ArrayList<ScoreInfo> getList() {
        return list;
    }

    public int getStatus() {
        return status;
    }
}
