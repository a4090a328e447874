/*
 * Part of the back-end stand-in (see BackendServer): the in-flight duty-free shopping SOAP service (wsShopping) that
 * com.miletra.cimobile.service.EShoppingService calls. Lookups (GetCategory, GetParts, GetBrand, GetACPrice,
 * GetPaxInfo, GetNews; success 999) are computed over stubs/data/eshop_*.tsv for the flight date and language asked;
 * the orders that InsertOrders/UpdateOrders (success 899) and DeleteOrders (success 802) change are kept in memory.
 * GetCreditToken is the billing step: it issues no token and answers the order unpaid (701). The part pictures
 * (PartBPicLink/PartSPicLink) are served from stubs/data/eshop_<name>_b.png and _s.png.
 */
package backend;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves a dispatch of SOAP operations in which each handler appends its result elements to a
 * shared buffer and returns a status code, which handle then places in a Status element ahead of
 * that buffer. handle is synchronized, so the in-memory order list and the purchase-order and SSR
 * counters change one request at a time. Those counters start at 10001 and 1 for each new service
 * object, and nothing here writes orders back to the data files, so the first saved order is
 * numbered PO10001. An operation name that matches no case gets a SOAP fault with HTTP 500 instead
 * of a status.
 */
class EShopService implements BackendServer.Service {

	static final String PICTURE_URL = "https://calec.carrier.example/wsShopping/images/";

	/** Codes other than the success codes the app checks. */
	static final int OK = 999, ORDER_SAVED = 899, ORDER_DELETED = 802, PNR_NOT_FOUND = 101, ORDER_NOT_FOUND = 102,
			BAD_REQUEST = 103, ORDER_EXISTS = 104, UNPAID = 701;

	private static class Order {
		String locator, itinerary, pax, ssr, pono;
		/** part number -> {qty, price} */
		Map<String, int[]> details;
	}

	private final BackendServer _server;
	private final List<Order> _orders = new ArrayList<>();
	private int _next_pono = 10001, _next_ssr = 1;

	EShopService(BackendServer server) {
		_server = server;
	}

	@Override
	public String path() {
		return "/wsShopping";
	}

	@Override
	public synchronized BackendServer.Reply handle(BackendServer.Request request) throws IOException {
		if (request.path.startsWith("/wsShopping/images/")) {
			String name = "eshop_" + request.path.substring(request.path.lastIndexOf('/') + 1);
			if (!name.endsWith(".png") || !_server.dataFile(name).isFile()) {
				return new BackendServer.Reply(404, "text/plain", ("no picture " + request.path).getBytes());
			}
			return new BackendServer.Reply(200, "image/png", java.nio.file.Files.readAllBytes(_server.dataFile(name).toPath()));
		}
		String op = request.operation();
		StringBuilder out = new StringBuilder();
		int code;
		switch (op) {
		case "GetCategory":
			code = category(request, out);
			break;
		case "GetParts":
			code = parts(request, out);
			break;
		case "GetBrand":
			code = brand(request, out);
			break;
		case "GetACPrice":
			code = acPrice(request, out);
			break;
		case "GetPaxInfo":
			code = paxInfo(request, out);
			break;
		case "GetNews":
			code = news(request, out);
			break;
		case "InsertOrders":
		case "UpdateOrders":
			code = saveOrder(request, op.equals("InsertOrders"), out);
			break;
		case "DeleteOrders":
			code = deleteOrder(request, out);
			break;
		case "GetCreditToken":
			code = creditToken(request, out);
			break;
		default:
			return new BackendServer.Reply(500, "text/xml; charset=utf-8", Xml.soap("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ Xml.escape("unknown operation " + op) + "</faultstring></soap:Fault>").getBytes("UTF-8"));
		}
		String status = "<Status>" + Xml.element("StatusCode", String.valueOf(code)) + Xml.element("StatusDesc", describe(code)) + "</Status>";
		return BackendServer.Reply.xml(Xml.soapResult(op, status + out));
	}

	private static String describe(int code) {
		switch (code) {
		case OK: return "OK";
		case ORDER_SAVED: return "Order saved";
		case ORDER_DELETED: return "Order deleted";
		case PNR_NOT_FOUND: return "No such passenger on this booking";
		case ORDER_NOT_FOUND: return "No such order";
		case ORDER_EXISTS: return "This passenger already has an order on this flight; update it instead";
		case UNPAID: return "Unpaid: credit card payment is not available";
		default: return "Bad request";
		}
	}

	// ---------------------------------------------------------------------------------------------- lookups

	private static String value(BackendServer.Request request, String name) {
		String value = request.field(name);
		return value == null ? "" : value.trim();
	}

	/** The flight date asked, or today when none is given. */
	private static String date(BackendServer.Request request) {
		String date = value(request, "inFltDate");
		return date.length() >= 8 ? date.substring(0, 8) : new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	private static boolean within(String date, String from, String to) {
		return date.compareTo(from) >= 0 && date.compareTo(to) <= 0;
	}

	/** Rows of a language's table, English when the language has none. */
	private List<Map<String, String>> localized(String table, String lang) throws IOException {
		List<Map<String, String>> rows = new ArrayList<>(), english = new ArrayList<>();
		for (Map<String, String> row : _server.table(table)) {
			if (row.get("Lang").equalsIgnoreCase(lang)) {
				rows.add(row);
			} else if (row.get("Lang").equals("E")) {
				english.add(row);
			}
		}
		return rows.isEmpty() ? english : rows;
	}

	private List<Map<String, String>> partsOnSale(String date) throws IOException {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> part : _server.table("eshop_parts.tsv")) {
			if (within(date, part.get("SaleFrom"), part.get("SaleTo"))) {
				rows.add(part);
			}
		}
		return rows;
	}

	private Map<String, String> part(String partNumber) throws IOException {
		for (Map<String, String> part : _server.table("eshop_parts.tsv")) {
			if (part.get("PartNumber").equalsIgnoreCase(partNumber)) {
				return part;
			}
		}
		return null;
	}

	private int category(BackendServer.Request request, StringBuilder out) throws IOException {
		List<Map<String, String>> parts = partsOnSale(date(request));
		List<Map<String, String>> categories = localized("eshop_category.tsv", value(request, "inLang"));
		categories.sort((a, b) -> Integer.parseInt(a.get("Sort")) - Integer.parseInt(b.get("Sort")));
		out.append("<Category>");
		for (Map<String, String> category : categories) {
			int count = 0;
			for (Map<String, String> part : parts) {
				count += part.get("Category").equals(category.get("CategoryNo")) ? 1 : 0;
			}
			if (count > 0) {
				out.append("<clsCategory>").append(Xml.element("CategoryNo", category.get("CategoryNo")))
						.append(Xml.element("CategoryName", category.get("CategoryName"))).append(Xml.element("PartCount", String.valueOf(count)))
						.append("</clsCategory>");
			}
		}
		out.append("</Category>");
		return OK;
	}

	private String brandName(String brandNumber) throws IOException {
		for (Map<String, String> brand : _server.table("eshop_brand.tsv")) {
			if (brand.get("BrandNumber").equals(brandNumber)) {
				return brand.get("BrandName");
			}
		}
		return "";
	}

	/** Parts on sale on the flight date, narrowed by each condition given (a max price of 0 sets no upper bound). */
	private int parts(BackendServer.Request request, StringBuilder out) throws IOException {
		String category = value(request, "inCategory"), brand = value(request, "inBrandNumber"), number = value(request, "inPartNumber");
		String keyword = value(request, "inKeyword").toLowerCase();
		int min, max;
		try {
			min = Integer.parseInt(value(request, "inMinPrice"));
			max = Integer.parseInt(value(request, "inMaxPrice"));
		} catch (NumberFormatException e) {
			return BAD_REQUEST;
		}
		out.append("<Parts>");
		for (Map<String, String> part : partsOnSale(date(request))) {
			int price = Integer.parseInt(part.get("PartPrice"));
			if ((category.isEmpty() || part.get("Category").equalsIgnoreCase(category))
					&& (brand.isEmpty() || part.get("BrandNumber").equalsIgnoreCase(brand))
					&& (number.isEmpty() || part.get("PartNumber").equalsIgnoreCase(number))
					&& price >= min && (max <= 0 || price <= max)
					&& (keyword.isEmpty() || (part.get("PartNumber") + " " + part.get("PartName")).toLowerCase().contains(keyword))) {
				out.append("<clsParts>");
				for (String column : new String[] { "PartNumber", "PartName", "Category", "BrandNumber" }) {
					out.append(Xml.element(column, part.get(column)));
				}
				out.append(Xml.element("BrandName", brandName(part.get("BrandNumber")))).append(Xml.element("PartPrice", part.get("PartPrice")))
						.append(Xml.element("Discount", part.get("Discount")))
						.append(Xml.element("PartBPicLink", PICTURE_URL + part.get("Picture") + "_b.png"))
						.append(Xml.element("PartSPicLink", PICTURE_URL + part.get("Picture") + "_s.png")).append("</clsParts>");
			}
		}
		out.append("</Parts>");
		return OK;
	}

	/** The brands that have parts on sale on the flight date (all brands with parts when no date is given). */
	private int brand(BackendServer.Request request, StringBuilder out) throws IOException {
		List<Map<String, String>> parts = value(request, "inFltDate").isEmpty() ? _server.table("eshop_parts.tsv") : partsOnSale(date(request));
		out.append("<Brand>");
		for (Map<String, String> brand : _server.table("eshop_brand.tsv")) {
			for (Map<String, String> part : parts) {
				if (part.get("BrandNumber").equals(brand.get("BrandNumber"))) {
					out.append("<clsBrand>").append(Xml.element("BrandNumber", brand.get("BrandNumber")))
							.append(Xml.element("BrandName", brand.get("BrandName"))).append("</clsBrand>");
					break;
				}
			}
		}
		out.append("</Brand>");
		return OK;
	}

	/** The price in each currency accepted on board on the flight date. */
	private int acPrice(BackendServer.Request request, StringBuilder out) throws IOException {
		BigDecimal price;
		try {
			price = new BigDecimal(value(request, "inPrice"));
		} catch (NumberFormatException e) {
			return BAD_REQUEST;
		}
		String date = date(request);
		out.append("<ACPrice>");
		for (Map<String, String> rate : _server.table("eshop_ac_price.tsv")) {
			if (within(date, rate.get("ValidFrom"), rate.get("ValidTo"))) {
				BigDecimal amount = price.multiply(new BigDecimal(rate.get("Rate"))).setScale(2, RoundingMode.HALF_UP);
				out.append("<clsACPrice>").append(Xml.element("Currency", rate.get("Currency")))
						.append(Xml.element("Price", amount.stripTrailingZeros().toPlainString())).append("</clsACPrice>");
			}
		}
		out.append("</ACPrice>");
		return OK;
	}

	private int news(BackendServer.Request request, StringBuilder out) throws IOException {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		out.append("<News>");
		for (Map<String, String> news : localized("eshop_news.tsv", value(request, "inLang"))) {
			if (within(today, news.get("ShowFrom"), news.get("ShowTo"))) {
				out.append("<clsNews>").append(Xml.element("NewsId", news.get("NewsId"))).append(Xml.element("NewsTitle", news.get("NewsTitle")))
						.append(Xml.element("NewsContent", news.get("NewsContent"))).append("</clsNews>");
			}
		}
		out.append("</News>");
		return OK;
	}

	// ---------------------------------------------------------------------------------------------- booking and orders

	private Map<String, String> pax(String locator, String column, String value) throws IOException {
		for (Map<String, String> pax : _server.table("eshop_pax.tsv")) {
			if (pax.get("PaxLocator").equalsIgnoreCase(locator) && pax.get(column).equalsIgnoreCase(value)) {
				return pax;
			}
		}
		return null;
	}

	private Map<String, String> itinerary(String locator, String seq) throws IOException {
		for (Map<String, String> row : _server.table("eshop_itinerary.tsv")) {
			if (row.get("PaxLocator").equalsIgnoreCase(locator) && row.get("ItinerarySeqNumber").equals(seq)) {
				return row;
			}
		}
		return null;
	}

	private int paxInfo(BackendServer.Request request, StringBuilder out) throws IOException {
		String locator = value(request, "inPaxLocator");
		Map<String, String> pax = pax(locator, "PaxFName", value(request, "inPaxFName"));
		if (pax == null || !pax.get("PaxLName").equalsIgnoreCase(value(request, "inPaxLName"))) {
			return PNR_NOT_FOUND;
		}
		out.append("<PNR>");
		for (String column : new String[] { "PaxLocator", "PaxSeqNumber", "PaxFName", "PaxLName" }) {
			out.append(Xml.element(column, pax.get(column)));
		}
		out.append("<ItineraryInfo>");
		for (Map<String, String> row : _server.table("eshop_itinerary.tsv")) {
			if (row.get("PaxLocator").equalsIgnoreCase(locator)) {
				out.append("<clsItinerary>");
				for (String column : new String[] { "ItinerarySeqNumber", "FltDepDate", "FltCarriar", "FltNumber", "DepStn", "ArrStn" }) {
					out.append(Xml.element(column, row.get(column)));
				}
				out.append("</clsItinerary>");
			}
		}
		out.append("</ItineraryInfo><SsrKzdf>");
		for (Order order : _orders) {
			if (order.locator.equalsIgnoreCase(locator) && order.pax.equals(pax.get("PaxSeqNumber"))) {
				out.append("<clsSsrKzdf>").append(Xml.element("ItinerarySeqNumber", order.itinerary)).append(Xml.element("SsrSeqNumber", order.ssr))
						.append(Xml.element("PonoNumber", order.pono)).append(Xml.element("PayStatus", "UNPAID")).append("<KzdfDetails>");
				for (Map.Entry<String, int[]> detail : order.details.entrySet()) {
					out.append("<clsKzdfDetails>").append(Xml.element("PartNumber", detail.getKey()))
							.append(Xml.element("PartQty", String.valueOf(detail.getValue()[0])))
							.append(Xml.element("PartPrice", String.valueOf(detail.getValue()[1])))
							.append(Xml.element("Discount", part(detail.getKey()).get("Discount"))).append("</clsKzdfDetails>");
				}
				out.append("</KzdfDetails></clsSsrKzdf>");
			}
		}
		out.append("</SsrKzdf></PNR>");
		return OK;
	}

	/**
	 * "PN,qty,price;..." checked against the parts on sale on the flight date, each at its listed price, with a
	 * quantity of at least 1; null when a detail is wrong or none is given.
	 */
	private Map<String, int[]> details(String orderDetails, String date) throws IOException {
		Map<String, int[]> details = new LinkedHashMap<>();
		for (String item : orderDetails.split(";")) {
			if (item.trim().isEmpty()) {
				continue;
			}
			String[] cells = item.split(",");
			if (cells.length != 3) {
				return null;
			}
			Map<String, String> part = part(cells[0].trim());
			int qty, price;
			try {
				qty = Integer.parseInt(cells[1].trim());
				price = Integer.parseInt(cells[2].trim());
			} catch (NumberFormatException e) {
				return null;
			}
			if (part == null || !within(date, part.get("SaleFrom"), part.get("SaleTo")) || qty < 1
					|| price != Integer.parseInt(part.get("PartPrice"))) {
				return null;
			}
			int[] held = details.get(part.get("PartNumber"));
			details.put(part.get("PartNumber"), new int[] { qty + (held == null ? 0 : held[0]), price });
		}
		return details.isEmpty() ? null : details;
	}

	private Order order(String locator, String itinerary, String pono) {
		for (Order order : _orders) {
			if (order.locator.equalsIgnoreCase(locator) && order.itinerary.equals(itinerary) && order.pono.equalsIgnoreCase(pono)) {
				return order;
			}
		}
		return null;
	}

	private static void answer(Order order, StringBuilder out) {
		int total = 0;
		for (int[] detail : order.details.values()) {
			total += detail[0] * detail[1];
		}
		out.append(Xml.element("PonoNumber", order.pono)).append(Xml.element("SsrSeqNumber", order.ssr))
				.append(Xml.element("TotalPrice", String.valueOf(total)));
	}

	private int saveOrder(BackendServer.Request request, boolean insert, StringBuilder out) throws IOException {
		String locator = value(request, "inPaxLocator"), seq = value(request, "inItinerarySeqNumber");
		Map<String, String> itinerary = itinerary(locator, seq);
		Order order;
		if (insert) {
			String pax = value(request, "inPaxSeqNumber");
			if (itinerary == null || pax(locator, "PaxSeqNumber", pax) == null) {
				return PNR_NOT_FOUND;
			}
			for (Order held : _orders) {
				if (held.locator.equalsIgnoreCase(locator) && held.itinerary.equals(seq) && held.pax.equals(pax)) {
					return ORDER_EXISTS;
				}
			}
			order = new Order();
			order.locator = locator.toUpperCase();
			order.itinerary = seq;
			order.pax = pax;
		} else {
			order = order(locator, seq, value(request, "inPonoNumber"));
			if (order == null) {
				return ORDER_NOT_FOUND;
			}
		}
		Map<String, int[]> details = details(value(request, "inOrderDetails"), itinerary.get("FltDepDate").substring(0, 8));
		if (details == null) {
			return BAD_REQUEST;
		}
		order.details = details;
		if (insert) {
			order.pono = "PO" + _next_pono++;
			order.ssr = String.valueOf(_next_ssr++);
			_orders.add(order);
		}
		answer(order, out);
		return ORDER_SAVED;
	}

	private int deleteOrder(BackendServer.Request request, StringBuilder out) {
		Order order = order(value(request, "inPaxLocator"), value(request, "inItinerarySeqNumber"), value(request, "inPonoNumber"));
		if (order == null || !order.ssr.equals(value(request, "inSsrSeqNumber"))) {
			return ORDER_NOT_FOUND;
		}
		_orders.remove(order);
		out.append(Xml.element("PonoNumber", order.pono));
		return ORDER_DELETED;
	}

	/** The billing step: no card payment here, so no token; the order stays and is reported unpaid. */
	private int creditToken(BackendServer.Request request, StringBuilder out) {
		Order order = order(value(request, "inPaxLocator"), value(request, "inItinerarySeqNumber"), value(request, "inPonoNumber"));
		if (order == null) {
			return ORDER_NOT_FOUND;
		}
		answer(order, out);
		out.append(Xml.element("TokenId", "")).append(Xml.element("PayStatus", "UNPAID"));
		return UNPAID;
	}
}
