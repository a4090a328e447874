package com.zalteno.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.miletra.cimobile.tasks.AppDataSyncTask;
import com.zalteno.cps.AppService;
import com.zalteno.database.AppDataSyncTable;
import com.zalteno.database.AppDatabase;
import com.zalteno.database.BranchOfficeTable;
import com.zalteno.miletra.apps.AppFixture;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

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

		assertFalse(DataService.loadDataIntoTable(service, "branch_office.php", OFFICES, null));
		assertFalse(tableExists(OFFICES));
		assertNull(updatedDate(OFFICES));

		// a table with a recorded date: the life tick asks for changes, which is refused, and nothing is reloaded
		DataService.saveData(service, null, OFFICES, new JSONObject(
				"{\"result\":true,\"updated_date\":\"2026-12-01 08:00:00\",\"data\":[{\"office_id\":\"O1\",\"branch_id\":\"B1\",\"office_name\":\"Tokyo Office\",\"office_tel_1\":\"1\",\"office_tel_2\":\"\",\"office_sort\":1,\"android_i18n\":\"en_US\"}]}"));
		AppDataSyncService.sync(service, Collections.singletonMap(OFFICES, "2026-11-01 08:00:00"));
		new AppDataSyncTask().execute(service);
		assertEquals("2026-12-01 08:00:00", updatedDate(OFFICES));
		assertEquals("Tokyo Office", office("O1").getAsString("office_name"));
	}

	@Test
	public void downloadedRowsAreStoredAndAChangedTableReplacesThem() throws Exception {
		AppFixture.seedProfile("en_US");
		Application app = RuntimeEnvironment.getApplication();

		// the first download makes the table from its raw script and records the answer's date
		assertFalse(tableExists(OFFICES));
		assertTrue(DataService.saveData(app, null, OFFICES, new JSONObject("{\"result\":true,\"updated_date\":\"2026-12-01 08:00:00\",\"data\":["
				+ "{\"office_id\":\"O1\",\"branch_id\":\"B1\",\"office_name\":\"Tokyo Office\",\"office_address\":\"1-1 Example\",\"office_tel_1\":\"+81-3-5550-0101\",\"office_tel_2\":\"\",\"office_sort\":1,\"android_i18n\":\"en_US\"},"
				+ "{\"office_id\":\"O2\",\"branch_id\":\"B1\",\"office_name\":\"Osaka Office\",\"office_address\":\"2-1 Example\",\"office_tel_1\":\"+81-6-5550-0102\",\"office_tel_2\":\"\",\"office_sort\":2,\"android_i18n\":\"en_US\"}]}")));
		assertTrue(tableExists(OFFICES));
		assertEquals("+81-3-5550-0101", office("O1").getAsString("office_tel_1"));
		assertEquals("Osaka Office", office("O2").getAsString("office_name"));
		assertEquals("2026-12-01 08:00:00", updatedDate(OFFICES));

		// the table changed: its rows replace those with the same key, the others stay, the new date is kept
		assertTrue(DataService.saveData(app, null, OFFICES, new JSONObject("{\"result\":true,\"updated_date\":\"2026-12-10 09:30:00\",\"data\":["
				+ "{\"office_id\":\"O1\",\"branch_id\":\"B1\",\"office_name\":\"Tokyo Office\",\"office_address\":\"3-3 Example\",\"office_tel_1\":\"+81-3-5550-0199\",\"office_tel_2\":\"\",\"office_sort\":1,\"android_i18n\":\"en_US\"}]}")));
		assertEquals("+81-3-5550-0199", office("O1").getAsString("office_tel_1"));
		assertEquals("3-3 Example", office("O1").getAsString("office_address"));
		assertEquals("Osaka Office", office("O2").getAsString("office_name"));
		assertEquals("2026-12-10 09:30:00", updatedDate(OFFICES));

		// an answer with result false, or none (refused), stores nothing
		assertFalse(DataService.saveData(app, null, OFFICES, new JSONObject("{\"result\":false,\"error_code\":3001,\"error_message\":\"no data\"}")));
		assertFalse(DataService.saveData(app, null, OFFICES, null));
		assertEquals("2026-12-10 09:30:00", updatedDate(OFFICES));
	}
}
