/*
 * Declares widget config storage: bulk insert, lookup by id, delete all, or delete by given ids.
 */
package dao;

import xyz.alvomex.wuster.entity.WidgetConfig;

public interface WidgetConfigDao {

    void insertWidgetConfigs(WidgetConfig... configs);

    WidgetConfig getWidgetConfig(int id);

    void deleteAllWidgetConfigs();

    void deleteWidgetConfigs(int... ids);
}
