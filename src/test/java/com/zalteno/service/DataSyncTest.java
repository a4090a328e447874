/*
 * Checks that data loading is refused without a licence. The test seeds a profile and binds the
 * service with the fixture back end, but never calls behindLicence. A direct table download must
 * fail and leave neither the table nor a sync date. A sync pass over a seeded table must keep both
 * its recorded date and its row. Each helper opens its table object, reads one value and closes
 * it.
 */
package com.zalteno.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.miletra.cimobile.tasks.AppDataSyncTask;
import com.zalteno.cps.AppService;
import com.zalteno.database.AppDataSyncTable;
import com.zalteno.database.AppDatabase;
import com.zalteno.database.BranchOfficeTable;
import com.zalteno.miletra.apps.AppFixture;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

	/**
	 * One name serves both as the database table and as its key in the sync-date table.
	 */
	private static final String OFFICES = "cimobile_branch_office";

	static boolean tableExists(String aTable) {
		AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
		boolean exists = db.tableExists(aTable);
		db.close();
		return exists;
	}

	static String updatedDate(String aTable) {
		AppDataSyncTable table = new AppDataSyncTable(RuntimeEnvironment.getApplication());
		String date = table.getUpdateDate(aTable);
		table.close();
		return date;
	}

	static ContentValues office(String aId) {
		BranchOfficeTable table = new BranchOfficeTable(RuntimeEnvironment.getApplication());
		ContentValues row = table.load(aId);
		table.close();
		return row;
	}

	@Test
	public void downloadAndSyncAreRefusedWithoutLicence() throws Exception {
		AppFixture.seedProfile("en_US");
		AppService service = AppFixture.bindService();
		AppFixture.backend();

		// The download returns false, and neither the table nor a recorded date is created.
		assertFalse(DataService.loadDataIntoTable(service, "branch_office.php", OFFICES, null));
		assertFalse(tableExists(OFFICES));
		assertNull(updatedDate(OFFICES));

		// a table with a recorded date, stored as a download stores it: the life tick asks for changes, which is refused, and nothing is reloaded
		AppFixture.seedTable(OFFICES, new String[] { "office_id", "branch_id", "office_name", "office_tel_1", "office_tel_2", "office_sort", "android_i18n" },
				new Object[] { "O1", "B1", "Tokyo Office", "1", "", 1, "en_US" });
		// The recorded date is later than the one handed to sync below.
		AppDataSyncTable sync = new AppDataSyncTable(service);
		sync.saveDataSync(OFFICES, "2026-12-01 08:00:00");
		sync.close();
		AppDataSyncService.sync(service, Collections.singletonMap(OFFICES, "2026-11-01 08:00:00"));
		new AppDataSyncTask().execute(service);
		// After the sync task runs, both the recorded date and the seeded office row are
		// unchanged.
		assertEquals("2026-12-01 08:00:00", updatedDate(OFFICES));
		assertEquals("Tokyo Office", office("O1").getAsString("office_name"));
	}
}
