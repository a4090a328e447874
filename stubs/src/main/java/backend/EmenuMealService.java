/*
 * Part of the back-end stand-in (see BackendServer): the in-flight meal pre-order (eMenu) SOAP service at
 * /wsMenu_ama/MenuService.asmx, dispatched by operation. Answers are computed from stubs/data/emenu_*.tsv:
 * passengers and their flights (dates are days from today), menus by flight, sector, cabin and date, airports,
 * terms of use, and the orders that InsertOrders and DeleteOrders change (kept in memory).
 * Values are sent as attributes, the way the app reads them after EmsNode.optimizationAll.
 */
package backend;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class EmenuMealService implements BackendServer.Service {

	static final String NAMESPACE = "https://menu-service.example/";

	static final int STATUS_READ = 999;
	static final int STATUS_INSERTED = 899;
	static final int STATUS_DELETED = 802;
	static final int STATUS_NOT_FOUND = 901;
	static final int STATUS_BAD_ORDER = 897;
	static final int STATUS_CLOSED = 898;
	static final int STATUS_NO_ORDER = 803;

	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyyMMdd HHmm");

	private final BackendServer _server;
	/** The orders now placed; starts from emenu_orders.tsv, changed by InsertOrders and DeleteOrders. */
	private List<Map<String, String>> _orders;
	private int _next_ssr = 100;
	private int _next_pono = 200001;

	EmenuMealService(BackendServer server) {
		_server = server;
	}

	@Override
	public String path() {
		return "/wsMenu_ama/MenuService.asmx";
	}

	@Override
	public synchronized BackendServer.Reply handle(BackendServer.Request request) throws IOException {
		if (_orders == null) {
			_orders = new ArrayList<>(_server.table("emenu_orders.tsv"));
		}
		String op = request.operation();
		switch (op) {
		case "GetPaxInfo":
			return reply(op, paxInfo(request));
		case "GetMenuInfo":
			return reply(op, menuInfo(request));
		case "GetAirport":
			return reply(op, airports(request.field("inFltDate"), null));
		case "GetAirportByDepAirport":
			String dep = request.field("inDepAirport");
			if (airport(dep) == null) {
				// as an .asmx answers a parameter it cannot take: plain text, not SOAP
				return new BackendServer.Reply(400, "text/plain; charset=utf-8",
						("Invalid value for inDepAirport: " + dep).getBytes(java.nio.charset.StandardCharsets.UTF_8));
			}
			return reply(op, airports(request.field("inFltDate"), dep));
		case "InsertOrders":
			return reply(op, insertOrders(request));
		case "DeleteOrders":
			return reply(op, deleteOrders(request));
		case "GetUseTerms":
			return reply(op, useTerms(request.field("inLang")));
		default:
			return new BackendServer.Reply(500, "text/plain", ("unknown operation " + op).getBytes());
		}
	}

	// ---------------------------------------------------------------- operations

	private String paxInfo(BackendServer.Request request) throws IOException {
		String locator = upper(request.field("inPaxLocator"));
		Map<String, String> pax = null;
		for (Map<String, String> row : _server.table("emenu_passengers.tsv")) {
			if (row.get("PaxLocator").equals(locator) && row.get("FirstName").equals(upper(request.field("inPaxFName")))
					&& row.get("LastName").equals(upper(request.field("inPaxLName")))) {
				pax = row;
			}
		}
		if (pax == null) {
			return status(false, STATUS_NOT_FOUND, "No booking " + locator + " with this passenger name was found.");
		}
		StringBuilder out = new StringBuilder(status(true, STATUS_READ, "OK"));
		out.append("<PNR PaxLocator=\"").append(Xml.escape(locator)).append("\"><PaxInfo>");
		out.append(element("clsPaxInfo", "PaxSeqNumber", pax.get("PaxSeqNumber"), "PaxSubSeqNumber", pax.get("PaxSubSeqNumber"),
				"PaxName", pax.get("LastName") + "/" + pax.get("FirstName")));
		out.append("</PaxInfo><ItineraryInfo>");
		for (Map<String, String> flight : itineraries(locator)) {
			out.append(element("clsItineraryInfo", "ItinerarySeqNumber", flight.get("ItinerarySeqNumber"), "FltCarriar",
					flight.get("FltCarriar"), "FltNumber", flight.get("FltNumber"), "FltSector", flight.get("FltSector"),
					"FltDepDate", dayTime(flight, "FltDep").format(DAY_TIME), "FltArvDate", dayTime(flight, "FltArv").format(DAY_TIME),
					"TktStatusCode", flight.get("TktStatusCode"), "PaxSeatClass", flight.get("PaxSeatClass"), "PaxSeatSubClass",
					flight.get("PaxSeatSubClass"), "EMenuOrderable", String.valueOf(orderable(flight))));
		}
		out.append("</ItineraryInfo><SsrCiml>");
		for (Map<String, String> order : _orders) {
			if (!order.get("PaxLocator").equals(locator) || !order.get("PaxSeqNumber").equals(pax.get("PaxSeqNumber"))) {
				continue;
			}
			Map<String, String> flight = itinerary(locator, order.get("ItinerarySeqNumber"));
			out.append("<clsSsrCiml").append(attributes("ItinerarySeqNumber", order.get("ItinerarySeqNumber"), "SsrSeqNumber",
					order.get("SsrSeqNumber"), "PaxSeqNumber", order.get("PaxSeqNumber"), "PaxSeatClass", order.get("PaxSeatClass"),
					"CimlPonoNumber", order.get("CimlPonoNumber"), "CimlOrderCode", order.get("CimlOrderCode"))).append("><CimlDetails>");
			for (String meal_code : order.get("MealCodes").split(",")) {
				Map<String, String> dish = dish(flight, order.get("PaxSeatClass"), meal_code);
				if (dish != null) {
					out.append(card(dish));
				}
			}
			out.append("</CimlDetails></clsSsrCiml>");
		}
		out.append("</SsrCiml></PNR>");
		return out.toString();
	}

	/** Sectors of the flights of a date, by flight number, by sector (DEP+ARR) or both; both cabins. */
	private String menuInfo(BackendServer.Request request) throws IOException {
		LocalDate date = date(request.field("inFltDate"));
		String number = nonNull(request.field("inFltNumber")).trim();
		String sector = upper(request.field("inFltSector"));
		// one FltSector child a flight, sector and cabin, in the order of the table (a flight's rows together)
		Map<String, List<Map<String, String>>> sectors = new LinkedHashMap<>();
		for (Map<String, String> row : menus(date)) {
			if ((number.isEmpty() || number.equals(row.get("FltNumber")))
					&& (sector.isEmpty() || sector.equals(row.get("FltDepArpCode") + row.get("FltArvArpCode")))) {
				String key = row.get("FltNumber") + "/" + row.get("FltDepArpCode") + row.get("FltArvArpCode") + "/" + row.get("PaxSeatClass");
				sectors.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
			}
		}
		if (sectors.isEmpty()) {
			// an empty list is no error: the reply holds no FltSector
			return status(true, STATUS_READ, "No menu for this flight on this date.");
		}
		StringBuilder out = new StringBuilder(status(true, STATUS_READ, "OK"));
		out.append("<FltSector>");
		int seq = 0;
		for (List<Map<String, String>> dishes : sectors.values()) {
			Map<String, String> first = dishes.get(0);
			Map<String, String> dep = airport(first.get("FltDepArpCode"));
			Map<String, String> arv = airport(first.get("FltArvArpCode"));
			out.append("<clsFltSector").append(attributes("FltNumber", first.get("FltNumber"), "FltSeqNumber", String.valueOf(++seq),
					"FltDepArpCode", first.get("FltDepArpCode"), "FltDepArpDesc", dep == null ? "" : dep.get("AirportName"),
					"FltArvArpCode", first.get("FltArvArpCode"), "FltArvArpDesc", arv == null ? "" : arv.get("AirportName"),
					"MenuTo", today().plusDays(Integer.parseInt(first.get("MenuToDay"))).format(DAY), "MenuOrderable",
					first.get("MenuOrderable"), "PaxSeatClass", first.get("PaxSeatClass"), "MenuNumber", first.get("MenuNumber"),
					"CimlPonoNumber", "", "CimlOrderCode", "", "ItinerarySeqNumber", "0")).append("><MenuCard>");
			for (Map<String, String> dish : dishes) {
				out.append(card(dish));
			}
			out.append("</MenuCard></clsFltSector>");
		}
		out.append("</FltSector>");
		return out.toString();
	}

	/** Departure airports of a date's menus, or with a departure the arrivals from it; grouped by area. */
	private String airports(String date_text, String departure) throws IOException {
		Set<String> codes = new LinkedHashSet<>();
		for (Map<String, String> row : menus(date(date_text))) {
			if (departure == null) {
				codes.add(row.get("FltDepArpCode"));
			} else if (row.get("FltDepArpCode").equals(departure)) {
				codes.add(row.get("FltArvArpCode"));
			}
		}
		StringBuilder out = new StringBuilder(status(true, STATUS_READ, "OK"));
		out.append("<Airport>");
		// the airports table is in area order, so each area's airports come together
		for (Map<String, String> airport : _server.table("emenu_airports.tsv")) {
			if (codes.contains(airport.get("AirportCode"))) {
				out.append(element("clsAirport", "AirportArea", airport.get("AirportArea"), "AirportName", airport.get("AirportName"),
						"AirportCode", airport.get("AirportCode")));
			}
		}
		out.append("</Airport>");
		return out.toString();
	}

	private String insertOrders(BackendServer.Request request) throws IOException {
		String locator = upper(request.field("inPaxLocator"));
		String pax_seq = nonNull(request.field("inPaxSeqNumber"));
		String itinerary_seq = nonNull(request.field("inItinerarySeqNumber"));
		String seat_class = upper(request.field("inPaxSeatClass"));
		Map<String, String> flight = itinerary(locator, itinerary_seq);
		if (flight == null || !passengerExists(locator, pax_seq)) {
			return status(false, STATUS_NOT_FOUND, "No such passenger or flight in booking " + locator + ".");
		}
		if (!orderable(flight)) {
			return status(false, STATUS_CLOSED, "Meal orders close 24 hours before departure.");
		}
		if (!seat_class.equals(flight.get("PaxSeatClass"))) {
			return status(false, STATUS_BAD_ORDER, "The menu does not belong to the passenger's cabin.");
		}
		if (order(locator, pax_seq, itinerary_seq) != null) {
			return status(false, STATUS_BAD_ORDER, "A meal is already ordered for this flight.");
		}
		// inOrderDetails: three meal services "content,mealCode,typeCode" separated by ';', "N,N,N" = none
		String[] slots = nonNull(request.field("inOrderDetails")).split(";", -1);
		List<String> meal_codes = new ArrayList<>();
		for (int i = 0; i < slots.length; i++) {
			String[] parts = slots[i].split(",", -1);
			if (parts.length != 3 || slots[i].equals("N,N,N")) {
				continue;
			}
			Map<String, String> dish = dish(flight, seat_class, parts[1]);
			if (dish == null || !dish.get("MealSeqNumber").equals(String.valueOf(i + 1))
					|| !dish.get("MealContentSeqNumber").equals(parts[0]) || !dish.get("MealTypeCode").equals(parts[2])) {
				return status(false, STATUS_BAD_ORDER, "Meal " + parts[1] + " is not on the menu of this flight.");
			}
			meal_codes.add(parts[1]);
		}
		if (meal_codes.isEmpty()) {
			return status(false, STATUS_BAD_ORDER, "No meal was chosen.");
		}
		Map<String, String> order = new LinkedHashMap<>();
		order.put("PaxLocator", locator);
		order.put("PaxSeqNumber", pax_seq);
		order.put("ItinerarySeqNumber", itinerary_seq);
		order.put("SsrSeqNumber", String.valueOf(_next_ssr++));
		order.put("CimlPonoNumber", "P" + (_next_pono++));
		order.put("CimlOrderCode", "CIML");
		order.put("PaxSeatClass", seat_class);
		order.put("MealCodes", String.join(",", meal_codes));
		_orders.add(order);
		return status(true, STATUS_INSERTED, "Your meal order for CI" + flight.get("FltNumber") + " is confirmed.");
	}

	private String deleteOrders(BackendServer.Request request) {
		String locator = upper(request.field("inPaxLocator"));
		for (Map<String, String> order : _orders) {
			if (order.get("PaxLocator").equals(locator) && order.get("PaxSeqNumber").equals(request.field("inPaxSeqNumber"))
					&& order.get("ItinerarySeqNumber").equals(request.field("inItinerarySeqNumber"))
					&& order.get("SsrSeqNumber").equals(request.field("inSsrSeqNumber"))
					&& order.get("CimlPonoNumber").equals(request.field("inPonoNumber"))) {
				_orders.remove(order);
				return status(true, STATUS_DELETED, "Your meal order has been cancelled.");
			}
		}
		return status(false, STATUS_NO_ORDER, "No such meal order.");
	}

	private String useTerms(String lang) throws IOException {
		StringBuilder terms = new StringBuilder();
		for (Map<String, String> row : _server.table("emenu_terms.tsv")) {
			if (row.get("Lang").equals(lang)) {
				terms.append(element("clsUseTerms", "SeqNumber", row.get("SeqNumber"), "UseTermsDesc", row.get("UseTermsDesc")));
			}
		}
		if (terms.length() == 0) {
			return status(true, STATUS_READ, "No terms of use in this language.");
		}
		return status(true, STATUS_READ, "OK") + "<UseTerms>" + terms + "</UseTerms>";
	}

	// ---------------------------------------------------------------- tables

	private List<Map<String, String>> itineraries(String locator) throws IOException {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> row : _server.table("emenu_itineraries.tsv")) {
			if (row.get("PaxLocator").equals(locator)) {
				rows.add(row);
			}
		}
		return rows;
	}

	private Map<String, String> itinerary(String locator, String seq) throws IOException {
		for (Map<String, String> row : itineraries(locator)) {
			if (row.get("ItinerarySeqNumber").equals(seq)) {
				return row;
			}
		}
		return null;
	}

	private boolean passengerExists(String locator, String pax_seq) throws IOException {
		for (Map<String, String> row : _server.table("emenu_passengers.tsv")) {
			if (row.get("PaxLocator").equals(locator) && row.get("PaxSeqNumber").equals(pax_seq)) {
				return true;
			}
		}
		return false;
	}

	private Map<String, String> order(String locator, String pax_seq, String itinerary_seq) {
		for (Map<String, String> order : _orders) {
			if (order.get("PaxLocator").equals(locator) && order.get("PaxSeqNumber").equals(pax_seq)
					&& order.get("ItinerarySeqNumber").equals(itinerary_seq)) {
				return order;
			}
		}
		return null;
	}

	/** The dishes served on a date (a null date: none). */
	private List<Map<String, String>> menus(LocalDate date) throws IOException {
		List<Map<String, String>> rows = new ArrayList<>();
		if (date == null) {
			return rows;
		}
		for (Map<String, String> row : _server.table("emenu_menus.tsv")) {
			LocalDate from = today().plusDays(Integer.parseInt(row.get("MenuFromDay")));
			LocalDate to = today().plusDays(Integer.parseInt(row.get("MenuToDay")));
			if (!date.isBefore(from) && !date.isAfter(to)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** A dish of the menu that a booked flight serves in a cabin on its day. */
	private Map<String, String> dish(Map<String, String> flight, String seat_class, String meal_code) throws IOException {
		for (Map<String, String> row : menus(dayTime(flight, "FltDep").toLocalDate())) {
			if (row.get("FltNumber").equals(flight.get("FltNumber"))
					&& (row.get("FltDepArpCode") + row.get("FltArvArpCode")).equals(flight.get("FltSector"))
					&& row.get("PaxSeatClass").equals(seat_class) && row.get("MealCode").equals(meal_code)) {
				return row;
			}
		}
		return null;
	}

	private Map<String, String> airport(String code) throws IOException {
		for (Map<String, String> row : _server.table("emenu_airports.tsv")) {
			if (row.get("AirportCode").equals(code)) {
				return row;
			}
		}
		return null;
	}

	/** Meals can be pre-ordered until 24 hours before departure. */
	private static boolean orderable(Map<String, String> flight) {
		return !dayTime(flight, "FltDep").isBefore(LocalDateTime.now().plusHours(24));
	}

	private static LocalDateTime dayTime(Map<String, String> flight, String prefix) {
		LocalDate day = today().plusDays(Integer.parseInt(flight.get(prefix + "Day")));
		return LocalDateTime.parse(day.format(DAY) + " " + flight.get(prefix + "Time"), DAY_TIME);
	}

	private static LocalDate today() {
		return LocalDate.now();
	}

	private static LocalDate date(String text) {
		try {
			return LocalDate.parse(nonNull(text).trim(), DAY);
		} catch (RuntimeException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- XML

	private static String card(Map<String, String> dish) {
		return element("clsMenuCard", "MealSeqNumber", dish.get("MealSeqNumber"), "MealContentSeqNumber", dish.get("MealContentSeqNumber"),
				"MealCode", dish.get("MealCode"), "MealTypeCode", dish.get("MealTypeCode"), "MealTypeDesc", dish.get("MealTypeDesc"),
				"MealName", dish.get("MealName"), "MealEMenuOnly", dish.get("MealEMenuOnly"));
	}

	private static String status(boolean ok, int code, String desc) {
		return element("Status", "IsOK", String.valueOf(ok), "StatusCode", String.valueOf(code), "StatusDesc", desc);
	}

	private static String element(String name, String... attributes) {
		return "<" + name + attributes(attributes) + "/>";
	}

	private static String attributes(String... pairs) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			out.append(' ').append(pairs[i]).append("=\"").append(Xml.escape(pairs[i + 1])).append('"');
		}
		return out.toString();
	}

	private static BackendServer.Reply reply(String op, String result) {
		return BackendServer.Reply.xml(Xml.soap("<" + op + "Response xmlns=\"" + NAMESPACE + "\"><" + op + "Result>" + result + "</" + op
				+ "Result></" + op + "Response>"));
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	private static String upper(String s) {
		return nonNull(s).trim().toUpperCase();
	}
}
