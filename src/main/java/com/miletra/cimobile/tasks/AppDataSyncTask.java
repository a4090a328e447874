/*
 * Pushes locally queued sync data to the server. It loads all entries from AppDataSyncTable, calls
 * AppDataSyncService.sync only when there is at least one, and then closes the table.
 */
package com.miletra.cimobile.tasks;

import com.zalteno.cps.AppService;
import com.zalteno.cps.AppServiceLifeTask;
import com.zalteno.database.AppDataSyncTable;
import com.zalteno.service.AppDataSyncService;

import java.util.Map;

public class AppDataSyncTask implements AppServiceLifeTask {
    @Override
    public void execute(final AppService aService) {
        AppDataSyncTable db = new AppDataSyncTable(aService);
        final Map<String, String> sync_message = db.loadAllDataSync();
        if (sync_message != null && sync_message.size() > 0) {
            AppDataSyncService.sync(aService, sync_message);
        }
        db.close();
    }
}
