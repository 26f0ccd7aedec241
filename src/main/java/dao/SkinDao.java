/*
 * Stores the skin settings and reads them once or as observable data.
 */
package dao;

import androidx.lifecycle.LiveData;

import xyz.alvomex.wuster.entity.Skin;

public interface SkinDao {

    void saveSkin(Skin skin);

    Skin getSkin();

    LiveData<Skin> observeSkin();
}
