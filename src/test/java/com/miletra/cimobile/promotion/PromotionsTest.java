/*
 * Walks the promotion pages under Robolectric in the zh-rTW locale. The portal is built from a
 * seeded CIPRM service and its categories, and the news list holds only the items running today.
 * The test then goes through the news detail pager, the tour category grid, one category's
 * packages, and a package's detail and link. Seeding writes table rows plus PNG files where a
 * download would save them, then sets the datasync flag promotion_downloaded. A second test opens
 * the portal through the More page with no promotion tables seeded, and checks that the offers
 * list and the tour grid come up empty.
 */
package com.miletra.cimobile.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.app.AppStorage;
import com.zalteno.miletra.apps.AppFixture;
import com.zalteno.miletra.apps.Home;
import com.zalteno.miletra.apps.PageMemberServicesController;
import com.zalteno.miletra.apps.MorePage;
import com.zalteno.miletra.apps.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class PromotionsTest {

	/** A picture saved where a download saves it: <data root>/<table>/<row id>/<name>. */
	static void picture(String aTable, String aId, String aName, int aColor) throws Exception {
		// Builds the path <data root>/<table>/<row id>/<name> and creates its folders. The picture
		// is a 40 x 20 bitmap filled with one colour and written as PNG, so a page that shows it
		// gets a non-null drawable.
		File file = new File(new File(new File(AppStorage.getAppDataRootPath(RuntimeEnvironment.getApplication()), aTable), aId), aName);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(aColor);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** What a registration leaves for the portal: the CIPRM service and its categories. */
	static void seedServices() throws Exception {
		// One service, S1 with code CIPRM, gives the portal title. Its categories have sort 2 and
		// 1, so Tour packages is expected as the first button even though it is seeded second.
		AppFixture.seedTable("cimobile_service_type", new String[] { "service_id", "service_code", "service_name" },
				new Object[] { "S1", "CIPRM", "Promotions and offers" });
		AppFixture.seedTable("cimobile_service_category", new String[] { "service_id", "category_code", "category_name", "category_memo", "category_sort" },
				new Object[] { "S1", "CIPRM100", "Exclusive offers", "", 2 },
				new Object[] { "S1", "CIPRM200", "Tour packages", "tour", 1 });
	}

	static void seedPromotionDownload() throws Exception {
		// Five news rows around today. N0 runs from 9 days ago to 9 days ahead, and N1 from 3 days
		// ago to 30 ahead. N2 ends today at midnight, N3 starts today and ends tomorrow, and N4
		// starts in a week.
		String[] news = { "news_id", "category_code", "news_title", "news_content", "news_picture", "news_link", "news_link_url", "start_time", "expire_time" };
		// the news page compares with SQLite's date('now'), a UTC date
		LocalDate today = LocalDate.now(java.time.ZoneOffset.UTC);
		AppFixture.seedTable("cimobile_news", news,
				new Object[] { "N0", "CIPRM100", "Banner", "AD", "upload/news/banner.png", "", "", today.minusDays(9) + " 00:00:00", today.plusDays(9) + " 00:00:00" },
				new Object[] { "N1", "CIPRM100", "Double miles", "Earn double miles to Tokyo.", "", "Details", "http://www.example.test/double", today.minusDays(3) + " 00:00:00", today.plusDays(30) + " 00:00:00" },
				new Object[] { "N2", "CIPRM100", "Spring sale", "Ended last week.", "", "Details", "http://www.example.test/spring", today.minusDays(40) + " 00:00:00", today + " 00:00:00" },
				new Object[] { "N3", "CIPRM100", "Lounge discount", "Half price at the lounge.", "", "Lounge", "http://www.example.test/lounge", today + " 00:00:00", today.plusDays(1) + " 00:00:00" },
				new Object[] { "N4", "CIPRM100", "Summer sale", "Starts next week.", "", "Details", "http://www.example.test/summer", today.plusDays(7) + " 00:00:00", today.plusDays(60) + " 00:00:00" });
		// Rows are seeded against their sort values. The pages must show Japan (1) before Korea
		// (2) and, under T1, Tokyo 5 days (1) before Osaka 4 days (2). Seoul belongs to T2 and
		// stays out of Japan's list.
		AppFixture.seedTable("cimobile_tour_category", new String[] { "tour_id", "tour_code", "tour_name", "tour_photo", "tour_icon", "tour_sort" },
				new Object[] { "T2", "CIPRM200", "Korea", "upload/tour/korea.png", "upload/tour/korea_icon.png", 2 },
				new Object[] { "T1", "CIPRM200", "Japan", "upload/tour/japan.png", "upload/tour/japan_icon.png", 1 });
		AppFixture.seedTable("cimobile_tour_package", new String[] { "package_id", "tour_id", "package_name", "package_fee", "package_effective", "package_introduction", "package_photo", "package_icon", "package_link_url", "package_sort" },
				new Object[] { "P2", "T1", "Osaka 4 days", "TWD 21,900", "2027-01-01 ~ 2027-02-28", "Osaka castle and Kyoto.", "upload/pkg/osaka.png", "upload/pkg/osaka_icon.png", "http://www.example.test/osaka", 2 },
				new Object[] { "P1", "T1", "Tokyo 5 days", "TWD 25,900", "2027-01-01 ~ 2027-03-31", "Five days in Tokyo with hotel.", "upload/pkg/tokyo.png", "upload/pkg/tokyo_icon.png", "http://www.example.test/tokyo", 1 },
				new Object[] { "P3", "T2", "Seoul 3 days", "TWD 15,900", "2027-01-01 ~ 2027-01-31", "Seoul city tour.", "upload/pkg/seoul.png", "upload/pkg/seoul_icon.png", "http://www.example.test/seoul", 1 });
		// Pictures exist only for the banner, Japan and Tokyo, and the test checks for drawables
		// on those.
		picture("cimobile_news", "N0", "banner.png", 0xFF3366CC);
		picture("cimobile_tour_category", "T1", "japan.png", 0xFFCC3333);
		picture("cimobile_tour_package", "P1", "tokyo.png", 0xFF33AA33);
		// Marks the promotion tables as downloaded; moreOpensPromotionBeforeItsDownload leaves
		// this step out.
		RuntimeEnvironment.getApplication().getSharedPreferences("datasync", 0).edit().putBoolean("promotion_downloaded", true).commit();
	}

	/**
	 * Drains the main looper so a back press has taken effect before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(Activity aActivity) {
		return AppFixture.text(aActivity, R.id.navigation_titlebar_title);
	}

	/** The row view the list shows at a position. */
	static View row(Activity aActivity, int aListId, int aPosition) {
		ListView list = aActivity.findViewById(aListId);
		return AppFixture.shownRow(list, aPosition);
	}

	static String rowText(Activity aActivity, int aListId, int aPosition, int aTextId) {
		return ((TextView) row(aActivity, aListId, aPosition).findViewById(aTextId)).getText().toString();
	}

	@Test
	public void promotionsFromHome() throws Exception {
		AppFixture.behindLicence();
		seedServices();
		seedPromotionDownload();

		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// With the CIPRM service seeded, the home page shows its promotion entry.
		assertEquals(View.VISIBLE, home.findViewById(R.id.promotion).getVisibility());
		AppFixture.pressLabel(home, R.string.home_promotion);
		PromotionMainPage main = AppFixture.next(home, PromotionMainPage.class);

		// portal: the CIPRM title, the banner, a button per category in category_sort order
		assertEquals("Promotions and offers", title(main));
		assertNotNull(((ImageView) main.findViewById(R.id.promotion_portal_image)).getDrawable());
		ViewGroup buttons = main.findViewById(R.id.promotions_offers_button_layout);
		assertEquals(2, buttons.getChildCount());
		assertEquals("Tour packages", ((TextView) buttons.getChildAt(0).findViewById(R.id.text)).getText().toString());
		TextView offers = buttons.getChildAt(1).findViewById(R.id.text);
		assertEquals("Exclusive offers", offers.getText().toString());

		// the news list holds the items running today, the detail opens at the tapped one
		AppFixture.press(offers);
		assertEquals("Exclusive offers", title(main));
		ListView news = main.findViewById(R.id.promotions_offers_exclusive_listview);
		// Only N1 and N3 are listed: N2 has ended, N4 has not started, and N0 is not in the list
		// either.
		assertEquals(2, news.getAdapter().getCount());
		assertEquals("Double miles", rowText(main, R.id.promotions_offers_exclusive_listview, 0, R.id.title));
		assertEquals("Lounge discount", rowText(main, R.id.promotions_offers_exclusive_listview, 1, R.id.title));
		// Tapping the second row opens a pager over the same two items, with the tapped one (index
		// 1) as the current page.
		AppFixture.press(row(main, R.id.promotions_offers_exclusive_listview, 1).findViewById(R.id.background));
		ViewPager pager = main.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// instantiateItem builds the page view for index 1 so its texts can be read.
		View page = (View) pager.getAdapter().instantiateItem(pager, 1);
		assertEquals("Lounge discount", ((TextView) page.findViewById(R.id.promotions_offers_element_details_data_title)).getText().toString());
		assertEquals("Half price at the lounge.", ((TextView) page.findViewById(R.id.promotions_offers_element_details_data_info)).getText().toString());
		assertEquals("Lounge", ((TextView) page.findViewById(R.id.link)).getText().toString());

		// back to the portal, then the tour categories of CIPRM200 two a row in tour_sort order
		main.onBackPressed();
		// Each back press is followed by idle. Two are needed to reach the portal: one leaves the
		// detail pager and the other leaves the news list.
		idle();
		main.onBackPressed();
		idle();
		assertEquals("Promotions and offers", title(main));
		// Button 0 is Tour packages, the category with the lower sort.
		AppFixture.press(((TextView) ((ViewGroup) main.findViewById(R.id.promotions_offers_button_layout)).getChildAt(0).findViewById(R.id.text)));
		assertEquals("Tour packages", title(main));
		ViewGroup grid = main.findViewById(R.id.list);
		// Two categories fit in one row of two, so the grid has a single child row.
		assertEquals(1, grid.getChildCount());
		ViewGroup first_row = (ViewGroup) grid.getChildAt(0);
		assertEquals("Japan", ((TextView) first_row.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("Korea", ((TextView) first_row.getChildAt(1).findViewById(R.id.name)).getText().toString());
		// Japan has a seeded photo, so its ImageView has a drawable.
		assertNotNull(((ImageView) first_row.getChildAt(0).findViewById(R.id.photo)).getDrawable());

		// a category's packages in package_sort order, then a package's detail and its link
		AppFixture.press(first_row.getChildAt(0).findViewById(R.id.button));
		assertEquals("Japan", title(main));
		ListView packages = main.findViewById(R.id.promotions_programme_listview);
		// Japan's tour T1 has two packages; Seoul, under T2, is not included.
		assertEquals(2, packages.getAdapter().getCount());
		assertEquals("Tokyo 5 days", rowText(main, R.id.promotions_programme_listview, 0, R.id.name));
		assertEquals("TWD 25,900", rowText(main, R.id.promotions_programme_listview, 0, R.id.price));
		assertEquals("Osaka 4 days", rowText(main, R.id.promotions_programme_listview, 1, R.id.name));
		AppFixture.press(row(main, R.id.promotions_programme_listview, 0).findViewById(R.id.background));
		assertEquals("Tokyo 5 days", title(main));
		assertEquals("Five days in Tokyo with hotel.", AppFixture.text(main, R.id.app_promotions_programme_details_text));
		assertEquals("2027-01-01 ~ 2027-03-31", AppFixture.text(main, R.id.app_promotions_programme_details_date));
		assertEquals("TWD 25,900", AppFixture.text(main, R.id.app_promotions_programme_details_price));
		// The detail picture is expected as a BitmapDrawable, matching the tokyo.png saved for P1.
		assertTrue(((ImageView) main.findViewById(R.id.app_promotions_programme_details_img)).getDrawable() instanceof BitmapDrawable);
		AppFixture.click(main, R.id.app_promotions_programme_details_link);
		Intent link = shadowOf(main).getNextStartedActivity();
		// The link opens with ACTION_VIEW on the package's link URL.
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.example.test/tokyo", link.getDataString());
	}

	@Test
	public void moreOpensPromotionBeforeItsDownload() throws Exception {
		AppFixture.behindLicence();
		seedServices();

		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AppFixture.pressLabel(home, R.string.home_member_service);
		PageMemberServicesController members = AppFixture.next(home, PageMemberServicesController.class);
		AppFixture.click(members, R.id.navigation_more_button);
		MorePage more = AppFixture.next(members, MorePage.class);
		AppFixture.click(more, R.id.promotion_package_button);
		// The More page's result is passed to the member services page by hand, and that page then
		// opens the promotion page.
		shadowOf(members).receiveResult(new Intent(members, MorePage.class), Activity.RESULT_OK, shadowOf(more).getResultIntent());
		PromotionMainPage main = AppFixture.next(members, PromotionMainPage.class);

		// the promotion tables were never downloaded: the portal and its pages open empty
		assertEquals("Promotions and offers", title(main));
		ViewGroup buttons = main.findViewById(R.id.promotions_offers_button_layout);
		// Button 1 is Exclusive offers, the category with the higher sort.
		AppFixture.press(buttons.getChildAt(1).findViewById(R.id.text));
		// With nothing seeded for news, the offers list is left without an adapter.
		assertEquals(null, ((ListView) main.findViewById(R.id.promotions_offers_exclusive_listview)).getAdapter());
		main.onBackPressed();
		idle();
		AppFixture.press(((ViewGroup) main.findViewById(R.id.promotions_offers_button_layout)).getChildAt(0).findViewById(R.id.text));
		// With no tour categories seeded, the grid holds no rows.
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.list)).getChildCount());
	}
}
