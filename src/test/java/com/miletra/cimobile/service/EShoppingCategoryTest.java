/*
 * Drives the e-shopping lookups through EShopCalls. Each test builds a caller activity with the
 * back-end replacement running and takes the service instance for it. It then requires status 999
 * from each call and checks the answer's entries by joining one child per entry with column. The
 * second test runs under the zh-rTW qualifiers, so the same category lookup comes back with names
 * in that language, next to the brand, price and news lookups.
 */
package com.miletra.cimobile.service;

import static com.miletra.cimobile.service.EShopCalls.column;
import static com.miletra.cimobile.service.EShopCalls.succeed;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zalteno.eform.base.EmsNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** E-shopping lookups through the API against the back-end replacement: categories, brands, prices, news. */
@RunWith(RobolectricTestRunner.class)
public class EShoppingCategoryTest {

	@Test
	public void categoriesListedForTheFlightDate() throws Exception {
		Activity caller = EShopCalls.caller();
		EShoppingService service = EShoppingService.getInstance(caller);
		// succeed asserts status 999 before the Category child is read; any other code fails with
		// the answer's message as the assertion text.
		EmsNode categories = succeed(999, l -> service.getCategory(caller, l, "20261220")).getChild("Category");
		assertEquals("C01 C02 C03", column(categories, "CategoryNo"));
		// Index 1 picks the second category entry, so this ties the C02 entry to its name.
		assertEquals("Watches and jewellery", categories.getChild(1).getChildValue("CategoryName"));
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void brandsPricesAndNewsInTheCallersLanguage() throws Exception {
		Activity caller = EShopCalls.caller();
		EShoppingService service = EShoppingService.getInstance(caller);
		// Under these qualifiers the service reports language code C, and the category name below
		// comes back in Chinese.
		assertEquals("C", service.getServiceLanguage());
		assertEquals("香水", succeed(999, l -> service.getCategory(caller, l, "20261220")).getChild("Category").getChild(0).getChildValue("CategoryName"));
		assertEquals("B10 B20 B30", column(succeed(999, l -> service.getBrand(caller, l)).getChild("Brand"), "BrandNumber"));
		// The price lookup takes the flight date and an amount, 2400, and answers one ACPrice
		// entry per currency; the TWD entry keeps the amount as given.
		EmsNode prices = succeed(999, l -> service.getACPrice(caller, l, "20261220", "2400")).getChild("ACPrice");
		assertEquals("TWD USD JPY", column(prices, "Currency"));
		assertEquals("2400 74.4 11040", column(prices, "Price"));
		EmsNode news = succeed(999, l -> service.getNews(caller, l)).getChild("News");
		assertEquals("行前預購", column(news, "NewsTitle"));
	}
}
