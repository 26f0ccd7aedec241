/*
 * Declares vacation storage: bulk insert, delete all, and read every vacation once or as a stream.
 */
package dao;

import io.reactivex.rxjava3.core.Flowable;

import java.util.List;

import xyz.alvomex.wuster.entity.Vacation;

public interface VacationDao {

    void insertVacations(Vacation... vacations);

    void deleteAll();

    List<Vacation> getAllVacations();

    Flowable<List<Vacation>> observeAllVacations();
}
