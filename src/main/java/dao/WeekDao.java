/*
 * Declares week storage: bulk insert, delete all, and observe every week as LiveData.
 */
package dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import xyz.alvomex.wuster.entity.Week;

public interface WeekDao {

    void insertWeeks(Week... weeks);

    void clear();

    LiveData<List<Week>> observeAllWeeks();
}
