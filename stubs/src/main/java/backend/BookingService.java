/*
 * Part of the back-end stand-in (see BackendServer): the online booking services the app's MobileBookingService
 * calls (itinerary stations, flight lists, fares, price calendar, held flights, passenger record, member lookup and
 * the payment and ticketing calls). Answers are computed from stubs/data/booking_*.tsv and the bookings kept in
 * memory. Payment is never made here: no card or PayPal page is served and the issue calls answer that payment was
 * not made; only a test can mark a booking paid (by setting the fields of its Booking).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

public class BookingService implements BackendServer.Service {

	/** The booking paths of the app's service URLs; one service object answers each. */
	public static final String[] PATHS = { "/olb_wcf/Query/Query.asmx", "/olb_wcf/itinerary/itinerary.asmx",
			"/olb_wcf/pnr/paxpnr.asmx", "/olb_wcf/DFP/DFP.asmx", "/PaymentService/PaymentService.asmx",
			"/olb_wcf/Order/Order.asmx", "/olb_wcf/Payment/Repayment.asmx", "/olb_wcf/ticketing/tkting.asmx" };

	private static final String NOT_PAID = "Payment was not made for this booking.";

	/** Bookings and held flights are shared by the services of one server. */
	private static class Store {
		final Map<String, Map<String, String>> holds = new LinkedHashMap<>();
		final Map<String, Booking> bookings = new LinkedHashMap<>();
		int counter = 0;
	}

	/** A passenger record made by CreateOnewayPNR. */
	public static class Booking {
		public String pnr;
		public String orderDate;
		public String depStn;
		public String currency;
		public long total;
		public String token;
		public String orderId;
		public Map<String, String> hold;
		public final List<String> names = new ArrayList<>();
		public final List<String> tickets = new ArrayList<>();
		public boolean paid;
		public String cardType, cardNumber, cardExpiry, cardHolder, approveCode;
	}

	private static final Map<BackendServer, Store> STORES = new java.util.WeakHashMap<>();

	private final BackendServer _server;
	private final String _path;
	private final Store _store;

	public BookingService(BackendServer server, String path) {
		_server = server;
		_path = path;
		synchronized (STORES) {
			_store = STORES.computeIfAbsent(server, s -> new Store());
		}
	}

	@Override
	public String path() {
		return _path;
	}

	/** The booking with this reference, or null. */
	public Booking booking(String pnr) {
		synchronized (_store) {
			return _store.bookings.get(pnr);
		}
	}

	@Override
	public BackendServer.Reply handle(BackendServer.Request r) throws IOException {
		String op = r.operation();
		String inner;
		synchronized (_store) {
			switch (op) {
			case "OlbItinerary": inner = olbItinerary(); break;
			case "GetAvailableStn": inner = stations(arrivalsFrom(r.field("depStn"))); break;
			case "GetGroupStn": inner = stations(groupOf(r.field("depStn"))); break;
			case "GetFinalStn": inner = finalStn(r.field("depStn"), r.field("firstStn")); break;
			case "GetFltList": inner = fltList(r); break;
			case "GetOnewayOnewayPriceByFlt": inner = priceByFlt(r); break;
			case "GetOneWayOneWayCalendar": inner = calendar(r); break;
			case "BookingOnewayFlt": inner = bookingOnewayFlt(r); break;
			case "CreateOnewayPNR": inner = createPnr(r); break;
			case "GetDFPInfo": inner = dfpInfo(r); break;
			case "GetCreditCardToken": return BackendServer.Reply.xml(creditCardToken(r));
			case "GetCardInfo": inner = cardInfo(r); break;
			case "GetOrderAmount": inner = orderAmount(r); break;
			case "IssueTKTCredit": inner = issueCredit(r); break;
			case "ThirdPartyOut": inner = thirdPartyOut(r); break;
			case "ThirdPartyIssue": inner = thirdPartyIssue(r); break;
			default: return new BackendServer.Reply(404, "text/plain", ("no operation " + op).getBytes());
			}
		}
		return BackendServer.Reply.xml(Xml.soapResult(op, gzipBase64("<Result>" + inner + "</Result>")));
	}

	// ---- stations

	private List<Map<String, String>> stationRows() throws IOException {
		return _server.table("booking_stations.tsv");
	}

	private List<Map<String, String>> flightRows() throws IOException {
		return _server.table("booking_flights.tsv");
	}

	private Map<String, String> station(String code) throws IOException {
		for (Map<String, String> s : stationRows()) {
			if (s.get("code").equalsIgnoreCase(code)) {
				return s;
			}
		}
		return null;
	}

	private Set<String> arrivalsFrom(String dep) throws IOException {
		Set<String> codes = new LinkedHashSet<>();
		for (Map<String, String> f : flightRows()) {
			if (f.get("dep").equalsIgnoreCase(dep)) {
				codes.add(f.get("arr"));
			}
		}
		return codes;
	}

	/** Stations of the same city group as this one (the open-jaw return origins), itself included. */
	private Set<String> groupOf(String code) throws IOException {
		Set<String> codes = new LinkedHashSet<>();
		Map<String, String> st = station(code);
		for (Map<String, String> s : stationRows()) {
			if (st != null && s.get("group").equals(st.get("group")) && !departuresFrom(s.get("code")).isEmpty()) {
				codes.add(s.get("code"));
			}
		}
		return codes;
	}

	private Set<String> departuresFrom(String code) throws IOException {
		Set<String> codes = new LinkedHashSet<>();
		for (Map<String, String> f : flightRows()) {
			if (f.get("dep").equalsIgnoreCase(code)) {
				codes.add(f.get("arr"));
			}
		}
		return codes;
	}

	/** Open-jaw return destinations: stations served from the open-jaw origin in the group of the first departure. */
	private String finalStn(String ojDep, String firstStn) throws IOException {
		Set<String> codes = new LinkedHashSet<>(arrivalsFrom(ojDep));
		codes.retainAll(groupOf(firstStn));
		return stations(codes);
	}

	private String stations(Set<String> codes) throws IOException {
		if (codes.isEmpty()) {
			return Xml.element("ErrMsg", "No stations are served from here.");
		}
		StringBuilder sb = new StringBuilder();
		for (String code : codes) {
			Map<String, String> s = station(code);
			sb.append("<Station>").append(Xml.element("Stn", code)).append(Xml.element("Continent", s == null ? "" : s.get("continent")))
					.append(Xml.element("Name", s == null ? code : s.get("name"))).append("</Station>");
		}
		return sb.toString();
	}

	private String olbItinerary() throws IOException {
		Set<String> deps = new LinkedHashSet<>();
		Set<String> arrs = new LinkedHashSet<>();
		for (Map<String, String> f : flightRows()) {
			deps.add(f.get("dep"));
			arrs.add(f.get("arr"));
		}
		// open jaw is offered when some arrival has another station of its group to return from
		boolean oj = false;
		for (String a : arrs) {
			oj |= groupOf(a).size() > 1;
		}
		return "<ojLinkValid><oj Value=\"" + (oj ? "Y" : "N") + "\"/></ojLinkValid><Departure_Stn>" + stations(deps)
				+ "</Departure_Stn><Arrival_Stn>" + stations(arrs) + "</Arrival_Stn>";
	}

	// ---- flights and fares

	/** Flights of the table flying dep to arr on that date (ISO weekday in the days column). */
	private List<Map<String, String>> flights(String dep, String arr, String date) throws IOException {
		List<Map<String, String>> list = new ArrayList<>();
		LocalDate day = parse(date);
		if (day == null) {
			return list;
		}
		for (Map<String, String> f : flightRows()) {
			if (f.get("dep").equalsIgnoreCase(dep) && f.get("arr").equalsIgnoreCase(arr)
					&& f.get("days").contains(String.valueOf(day.getDayOfWeek().getValue()))) {
				list.add(f);
			}
		}
		return list;
	}

	private static LocalDate parse(String date) {
		try {
			return LocalDate.parse(date.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private String flightSets(List<Map<String, String>> flights, String date, String cabin) {
		StringBuilder sb = new StringBuilder();
		int id = 1;
		for (Map<String, String> f : flights) {
			LocalDate day = parse(date);
			sb.append("<SET ID=\"").append(id++).append("\"><Segment>").append(attr("Carrier", f.get("flight")))
					.append(attr("Seg", f.get("dep") + " " + f.get("arr"))).append(attr("DepTime", f.get("dep_time")))
					.append(attr("ArrTime", f.get("arr_time"))).append(attr("Craft", f.get("craft")))
					.append(attr("DepDate", day.toString()))
					.append(attr("ArrDate", day.plusDays(Long.parseLong(f.get("arr_days"))).toString()))
					.append(attr("Travel", f.get("travel"))).append(attr("Rbd", cabin)).append(attr("Stop", ""))
					.append(attr("OperateBy", f.get("operator"))).append("</Segment></SET>");
		}
		return sb.toString();
	}

	private static String attr(String name, String value) {
		return "<" + name + " Value=\"" + Xml.escape(value) + "\"/>";
	}

	private static String error(String code, String message) {
		return Xml.element("ErrCode", code) + Xml.element("ErrMsg", message);
	}

	private static int count(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private String fltList(BackendServer.Request r) throws IOException {
		String dep = r.field("dep_stn"), arr = r.field("arr_stn"), cabin = r.field("clsValue");
		List<Map<String, String>> out = flights(dep, arr, r.field("dep_date"));
		if (out.isEmpty()) {
			return error("NOFLT", "No flights were found for this route and date.");
		}
		StringBuilder sb = new StringBuilder("<Dep_Flt>" + flightSets(out, r.field("dep_date"), cabin) + "</Dep_Flt>");
		if ("RT".equals(r.field("trip"))) {
			List<Map<String, String>> back = flights(arr, dep, r.field("ret_date"));
			if (back.isEmpty()) {
				return error("NOFLT", "No return flights were found for this route and date.");
			}
			sb.append("<Ret_Flt>").append(flightSets(back, r.field("ret_date"), cabin)).append("</Ret_Flt>");
		}
		return sb.toString();
	}

	/** Fares of the route and cabin that allow one of these flights (flight numbers), or any flight of the list. */
	private List<Map<String, String>> fares(String dep, String arr, String cabin, List<Map<String, String>> flights, String flightNo)
			throws IOException {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> fare : _server.table("booking_fares.tsv")) {
			if (fare.get("dep").equalsIgnoreCase(dep) && fare.get("arr").equalsIgnoreCase(arr) && fare.get("cabin").equalsIgnoreCase(cabin)
					&& !allowedSets(fare, flights, flightNo).isEmpty()) {
				list.add(fare);
			}
		}
		return list;
	}

	/** SET IDs (positions in the flight list) of the flights this fare allows; only flightNo when one is named. */
	private static List<String> allowedSets(Map<String, String> fare, List<Map<String, String>> flights, String flightNo) {
		List<String> ids = new ArrayList<>();
		List<String> allowed = List.of(fare.get("flights").split("/"));
		for (int i = 0; i < flights.size(); i++) {
			String no = flights.get(i).get("flight");
			if ((allowed.contains("*") || allowed.contains(no)) && (flightNo == null || flightNo.isEmpty() || flightNo.equals(no))) {
				ids.add(String.valueOf(i + 1));
			}
		}
		return ids;
	}

	/**
	 * One fare of the list. otherTax (a passenger's tax and Q of the return fares, 0 for them and for one way) is added
	 * to Tax_And_Q: the app takes the departure fare's Tax_And_Q as the whole trip's tax and Q.
	 */
	private static String fareBlock(Map<String, String> fare, int adults, int children, long otherTax, List<String> depSets, List<String> retSets,
			String dates, String trip) {
		long adult = Long.parseLong(fare.get("adult")), child = Long.parseLong(fare.get("child")), tax = Long.parseLong(fare.get("tax"));
		long sub_total = adult * adults + child * children;
		String tax_detail = "<Tax_Detail><Tax><Tax_Item>YQ</Tax_Item><Tax_Descript>Fuel surcharge</Tax_Descript><Tax_amount>" + fare.get("yq")
				+ "</Tax_amount></Tax><Tax><Tax_Item>YR</Tax_Item><Tax_Descript>Insurance surcharge</Tax_Descript><Tax_amount>" + fare.get("yr")
				+ "</Tax_amount></Tax><Tax><Tax_Item>TW</Tax_Item><Tax_Descript>Airport tax</Tax_Descript><Tax_amount>"
				+ (tax - Long.parseLong(fare.get("yq")) - Long.parseLong(fare.get("yr"))) + "</Tax_amount></Tax></Tax_Detail>";
		StringBuilder sb = new StringBuilder("<Keynum Value=\"" + fare.get("keynum") + "\">");
		sb.append(Xml.element("Sub_Total", String.valueOf(sub_total))).append(Xml.element("YQ", fare.get("yq")))
				.append(Xml.element("YR", fare.get("yr"))).append(Xml.element("Tax_And_Q", String.valueOf((tax + otherTax) * (adults + children))))
				.append(Xml.element("VIA", "")).append(Xml.element("Currency", fare.get("currency"))).append(Xml.element("UPGrade", "N"))
				.append(Xml.element("Dep_Set_Allow", String.join("/", depSets))).append(Xml.element("Ret_Set_Allow", String.join("/", retSets)))
				.append("<Depart><RBD>").append(fare.get("rbd")).append("</RBD><Basis>").append(fare.get("basis")).append("</Basis></Depart>")
				.append("<Adult_Fare><Total>").append(adult + tax).append("</Total><Value>").append(adult).append("</Value><Tax>").append(tax)
				.append("</Tax>").append(tax_detail).append("</Adult_Fare>");
		if (children > 0) {
			sb.append("<Child_Fare><Total>").append(child + tax).append("</Total><Value>").append(child).append("</Value><Tax>").append(tax)
					.append("</Tax>").append(tax_detail).append("</Child_Fare>");
		}
		return sb.append(fareRule(fare, dates, trip)).append("</Keynum>").toString();
	}

	/** The fare's rule; dates (the searched dates, "/"-joined) and trip (OW or RT) come from the request. */
	private static String fareRule(Map<String, String> fare, String dates, String trip) {
		String refund = fare.get("refund");
		return "<Fare_Rule><Book_Cabin Value=\"" + fare.get("cabin") + "\">" + fare.get("cabin") + "</Book_Cabin><Book_Rbd Value=\"\">" + fare.get("rbd")
				+ "</Book_Rbd><Refund Value=\"" + ("0".equals(refund) ? "N" : "Y") + "\">" + refund + "</Refund>"
				+ Xml.element("Total", "1") + Xml.element("Trip", trip) + Xml.element("Adult_sale", "100%") + Xml.element("Child_sale", "75%")
				+ Xml.element("Sale_Period", "Until further notice") + Xml.element("Nop", fare.get("basis")) + Xml.element("ADVBKGD", "None")
				+ Xml.element("Dep_Period", "Any day") + Xml.element("Min_Date", "0") + Xml.element("Max_Date", "365") + Xml.element("Min_Mon", "0")
				+ Xml.element("Max_Mon", "12") + Xml.element("Dep_Date", dates) + Xml.element("Not_Valid_After", "") + Xml.element("Mile_Acc", "100%")
				+ Xml.element("Route_Chg", "N") + Xml.element("Endor_Chg", "N") + Xml.element("Other", "") + Xml.element("AllowOW", fare.get("allow_ow"))
				+ Xml.element("AllowCD", fare.get("allow_cd")) + "<Limit><DPFlt_Limit>" + fare.get("flights").replace("*", "All flights")
				+ "</DPFlt_Limit><RTFlt_Limit>All flights</RTFlt_Limit><Dep_Dow>1234567</Dep_Dow><Ret_Dow>1234567</Ret_Dow></Limit></Fare_Rule>";
	}

	private String priceByFlt(BackendServer.Request r) throws IOException {
		String[] deps = r.field("dep_stn").split("/"), arrs = r.field("arr_stn").split("/");
		String cabin = r.field("clsValue");
		boolean rt = "RT".equals(r.field("trip")) && deps.length > 1 && arrs.length > 1;
		int adults = count(r.field("adult_no")), children = count(r.field("child_no"));
		boolean by_flt = "ByFlt".equals(r.field("searchBy"));
		List<Map<String, String>> out = flights(deps[0], arrs[0], r.field("dep_date"));
		// the return leg leaves from the second arrival code for the second departure code (open jaw or the same pair)
		List<Map<String, String>> back = rt ? flights(arrs[1], deps[1], r.field("ret_date")) : new ArrayList<>();
		String dep_no = by_flt ? r.field("depFltNo") : null, ret_no = by_flt ? r.field("retFltNo") : null;
		List<Map<String, String>> dep_fares = fares(deps[0], arrs[0], cabin, out, dep_no);
		List<Map<String, String>> ret_fares = rt ? fares(arrs[1], deps[1], cabin, back, ret_no) : new ArrayList<>();
		if (dep_fares.isEmpty() || (rt && ret_fares.isEmpty())) {
			return error("NOFARE", "No fares were found for this route, date and cabin.");
		}
		StringBuilder sb = new StringBuilder();
		if (!by_flt) {
			sb.append("<Dep_Flt>").append(flightSets(out, r.field("dep_date"), cabin)).append("</Dep_Flt>");
			if (rt) {
				sb.append("<Ret_Flt>").append(flightSets(back, r.field("ret_date"), cabin)).append("</Ret_Flt>");
			}
		}
		// the fares of one route and cabin share their tax
		long ret_tax = rt ? Long.parseLong(ret_fares.get(0).get("tax")) : 0;
		String dates = r.field("dep_date") + (rt ? "/" + r.field("ret_date") : ""), trip = rt ? "RT" : "OW";
		sb.append("<Fare><Dep_Price>");
		for (Map<String, String> fare : dep_fares) {
			sb.append(fareBlock(fare, adults, children, ret_tax, allowedSets(fare, out, dep_no), List.of(), dates, trip));
		}
		sb.append("</Dep_Price>");
		if (rt) {
			sb.append("<Ret_Price>");
			for (Map<String, String> fare : ret_fares) {
				sb.append(fareBlock(fare, adults, children, 0, List.of(), allowedSets(fare, back, ret_no), dates, trip));
			}
			sb.append("</Ret_Price>");
		}
		return sb.append("</Fare>").toString();
	}

	/** Cheapest fare total for the passengers on the flights of that route and day, or -1. */
	private long cheapest(String dep, String arr, String cabin, LocalDate day, int adults, int children) throws IOException {
		long best = -1;
		for (Map<String, String> fare : fares(dep, arr, cabin, flights(dep, arr, day.toString()), null)) {
			long total = (Long.parseLong(fare.get("adult")) + Long.parseLong(fare.get("tax"))) * adults
					+ (Long.parseLong(fare.get("child")) + Long.parseLong(fare.get("tax"))) * children;
			best = best < 0 ? total : Math.min(best, total);
		}
		return best;
	}

	/** The price grid: columns are departure dates (3 days either side), rows return dates (one row for one way). */
	private String calendar(BackendServer.Request r) throws IOException {
		String dep = r.field("dep_stn"), arr = r.field("arr_stn"), cabin = r.field("clsValue");
		int adults = count(r.field("adult_no")), children = count(r.field("child_no"));
		LocalDate dep_day = parse(r.field("dep_date")), ret_day = parse(r.field("ret_date"));
		boolean rt = "RT".equals(r.field("trip")) && ret_day != null;
		if (dep_day == null || flightRows().stream().noneMatch(f -> f.get("dep").equalsIgnoreCase(dep) && f.get("arr").equalsIgnoreCase(arr))) {
			return error("NOFLT", "No flights were found for this route.");
		}
		String currency = "";
		long[][] price = new long[rt ? 7 : 1][7];
		long low = -1;
		for (int y = 0; y < price.length; y++) {
			for (int x = 0; x < 7; x++) {
				LocalDate d = dep_day.plusDays(x - 3), back = rt ? ret_day.plusDays(y - 3) : null;
				long p = d.isBefore(LocalDate.now()) ? -1 : cheapest(dep, arr, cabin, d, adults, children);
				if (p >= 0 && rt) {
					long q = back.isBefore(d) ? -1 : cheapest(arr, dep, cabin, back, adults, children);
					p = q < 0 ? -1 : p + q;
				}
				price[y][x] = p;
				if (p >= 0 && (low < 0 || p < low)) {
					low = p;
				}
			}
		}
		for (Map<String, String> fare : _server.table("booking_fares.tsv")) {
			if (fare.get("dep").equalsIgnoreCase(dep) && fare.get("arr").equalsIgnoreCase(arr)) {
				currency = fare.get("currency");
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int y = 0; y < price.length; y++) {
			for (int x = 0; x < 7; x++) {
				long p = price[y][x];
				sb.append("<Cell X=\"").append(x).append("\" Y=\"").append(y).append("\">")
						.append(Xml.element("Dep_Date", dep_day.plusDays(x - 3).toString()))
						.append(Xml.element("Ret_Date", rt ? ret_day.plusDays(y - 3).toString() : ""))
						.append(Xml.element("Price", p < 0 ? "" : String.valueOf(p))).append(Xml.element("Status", p < 0 ? "N" : ""))
						.append(Xml.element("Lower_Price", p >= 0 && p == low ? "Y" : "N")).append(Xml.element("Currency", currency))
						.append("</Cell>");
			}
		}
		return sb.toString();
	}

	// ---- booking

	private String bookingOnewayFlt(BackendServer.Request r) throws IOException {
		Map<String, String> hold = new LinkedHashMap<>();
		for (String name : new String[] { "depFltNo", "retFltno", "depDate", "retDate", "depSegment", "retSegment", "adult_no", "child_no",
				"infant_no", "keynum", "dep_stn", "rbd" }) {
			String value = r.field(name);
			hold.put(name, value == null ? "" : value);
		}
		// every held flight must fly on its date
		String[] nos = hold.get("depFltNo").split("/"), dates = hold.get("depDate").split("/");
		if (nos[0].isEmpty() || hold.get("keynum").isEmpty() || !flies(nos, dates)
				|| (!hold.get("retFltno").isEmpty() && !flies(hold.get("retFltno").split("/"), hold.get("retDate").split("/")))) {
			return error("NOSEAT", "The chosen flights cannot be held.");
		}
		String crn = "CRN" + (1000 + ++_store.counter);
		_store.holds.put(crn, hold);
		return Xml.element("CRN", crn);
	}

	private boolean flies(String[] nos, String[] dates) throws IOException {
		for (int i = 0; i < nos.length; i++) {
			LocalDate day = parse(dates[Math.min(i, dates.length - 1)]);
			boolean found = false;
			for (Map<String, String> f : flightRows()) {
				found |= day != null && f.get("flight").equals(nos[i]) && f.get("days").contains(String.valueOf(day.getDayOfWeek().getValue()));
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	private Map<String, String> fareOf(String keynum, String segment, String cabin) throws IOException {
		for (Map<String, String> fare : _server.table("booking_fares.tsv")) {
			if (fare.get("keynum").equals(keynum) && segment.startsWith(fare.get("dep")) && segment.endsWith(fare.get("arr"))
					&& (cabin == null || fare.get("rbd").equals(cabin))) {
				return fare;
			}
		}
		return null;
	}

	private String createPnr(BackendServer.Request r) throws IOException {
		Map<String, String> hold = _store.holds.get(r.field("crnName"));
		if (hold == null) {
			return error("NOCRN", "The held flights were not found; please search again.");
		}
		String[] names = r.field("pax_name").split("/");
		int adults = count(hold.get("adult_no")), children = count(hold.get("child_no"));
		if (names.length != adults + children || r.field("pax_name").isEmpty()) {
			return error("PAX", "The passenger names do not match the number of passengers.");
		}
		String[] keys = hold.get("keynum").split("/"), rbds = hold.get("rbd").split("/");
		List<Map<String, String>> fares = new ArrayList<>();
		fares.add(fareOf(keys[0], hold.get("depSegment"), rbds[0]));
		if (keys.length > 1 && !hold.get("retSegment").isEmpty()) {
			fares.add(fareOf(keys[1], hold.get("retSegment"), null));
		}
		if (fares.contains(null)) {
			return error("NOFARE", "The chosen fare is no longer offered.");
		}
		Booking b = new Booking();
		b.pnr = pnrCode(++_store.counter);
		b.orderDate = r.field("orddt");
		b.depStn = r.field("dep_stn");
		b.hold = hold;
		b.currency = fares.get(0).get("currency");
		StringBuilder pax = new StringBuilder("<Pax_Info>");
		for (int i = 0; i < names.length; i++) {
			long fare = 0, tax = 0;
			for (Map<String, String> f : fares) {
				fare += Long.parseLong(f.get(i < adults ? "adult" : "child"));
				tax += Long.parseLong(f.get("tax"));
			}
			b.names.add(names[i]);
			b.total += fare + tax;
			pax.append("<Pax>").append(Xml.element("Pax_Name", names[i])).append(Xml.element("Fare", String.valueOf(fare)))
					.append(Xml.element("Discount", "0")).append(Xml.element("After_Discount", String.valueOf(fare)))
					.append(Xml.element("Tax", String.valueOf(tax))).append(Xml.element("Sub_Total", String.valueOf(fare + tax))).append("</Pax>");
		}
		pax.append("</Pax_Info><Keynum>");
		boolean rt = fares.size() > 1;
		for (Map<String, String> f : fares) {
			pax.append(fareRule(f, r.field("depDate") + (rt ? "/" + r.field("retDate") : ""), rt ? "RT" : "OW"));
		}
		pax.append("</Keynum>");
		_store.bookings.put(b.pnr, b);
		return Xml.element("Pnr", b.pnr) + pax + Xml.element("Total_Amount", String.valueOf(b.total)) + Xml.element("Currency", b.currency)
				+ Xml.element("Credit", "Y") + Xml.element("Paypal", "Y");
	}

	private static String pnrCode(int n) {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ";
		StringBuilder sb = new StringBuilder();
		int v = 7919 * n + 104729;
		for (int i = 0; i < 6; i++) {
			sb.append(i % 2 == 0 ? letters.charAt(v % letters.length()) : (char) ('2' + v % 8));
			v /= 7;
		}
		return sb.toString();
	}

	private String dfpInfo(BackendServer.Request r) throws IOException {
		for (Map<String, String> m : _server.table("booking_members.tsv")) {
			if (m.get("dfp_no").equals(r.field("Dfpno"))) {
				if (!m.get("password").equals(r.field("DfpPwd"))) {
					break;
				}
				return Xml.element("DFP_No", m.get("dfp_no")) + Xml.element("CardType", m.get("card_type"))
						+ Xml.element("Name", m.get("last_name") + "/" + m.get("first_name")) + Xml.element("Title", m.get("title"))
						+ Xml.element("Birth", m.get("birth")) + Xml.element("Mail", m.get("mail")) + Xml.element("CellPhone", m.get("cell_phone"))
						+ Xml.element("BussPhone", m.get("buss_phone"));
			}
		}
		return error("DFP", "The member number or password is wrong.");
	}

	// ---- payment (never made here)

	private String creditCardToken(BackendServer.Request r) {
		Booking b = _store.bookings.get(r.field("inPNR"));
		if (b != null) {
			b.token = "TK" + b.pnr + (++_store.counter);
		}
		return Xml.soap("<GetCreditCardTokenResponse xmlns=\"http://tempuri.org/\"><GetCreditCardTokenResult>" + (b != null)
				+ "</GetCreditCardTokenResult><ioTokenId>" + (b == null ? "" : b.token) + "</ioTokenId></GetCreditCardTokenResponse>");
	}

	private String card(Booking b) {
		return Xml.element("Card_Type", b.cardType) + Xml.element("Card_Num", b.cardNumber) + Xml.element("Card_Exp", b.cardExpiry)
				+ Xml.element("Card_Holder", b.cardHolder) + Xml.element("Approve_Code", b.approveCode);
	}

	private String cardInfo(BackendServer.Request r) {
		Booking b = _store.bookings.get(r.field("pnrRecord"));
		if (b == null || b.token == null || !b.token.equals(r.field("tokenId"))) {
			return error("TOKEN", "The payment token is not valid for this booking.");
		}
		return b.paid ? card(b) : error("PAY", NOT_PAID);
	}

	private String orderAmount(BackendServer.Request r) {
		Booking b = _store.bookings.get(r.field("pnrRecord"));
		if (b == null) {
			return error("PNR", "The booking was not found.");
		}
		return Xml.element("After_Discount", String.valueOf(b.total)) + Xml.element("Total_Discount", "0");
	}

	private String tickets(Booking b) throws IOException {
		if (b.tickets.isEmpty()) {
			for (int i = 0; i < b.names.size(); i++) {
				b.tickets.add(String.format("297%010d", 2400000000L + 10 * _store.counter++ + i));
			}
		}
		StringBuilder sb = new StringBuilder("<Tkt_Info>");
		for (String t : b.tickets) {
			sb.append(Xml.element("Tkt_Number", t));
		}
		sb.append("</Tkt_Info><Flt_Info>");
		String[][] legs = { { b.hold.get("depFltNo"), b.hold.get("depDate") }, { b.hold.get("retFltno"), b.hold.get("retDate") } };
		for (String[] leg : legs) {
			String[] nos = leg[0].split("/"), dates = leg[1].split("/");
			for (int i = 0; i < nos.length && !nos[i].isEmpty(); i++) {
				for (Map<String, String> f : flightRows()) {
					if (f.get("flight").equals(nos[i])) {
						LocalDate day = parse(dates[Math.min(i, dates.length - 1)]);
						sb.append("<Flt>").append(Xml.element("Flno", nos[i])).append(Xml.element("Class", b.hold.get("rbd").split("/")[0]))
								.append(Xml.element("Sector", f.get("dep") + f.get("arr"))).append(Xml.element("Fldt", day.toString()))
								.append(Xml.element("Fltm", f.get("dep_time")))
								.append(Xml.element("Ardt", day.plusDays(Long.parseLong(f.get("arr_days"))).toString()))
								.append(Xml.element("Artm", f.get("arr_time"))).append(Xml.element("AirType", f.get("craft")))
								.append(Xml.element("Dayowk", String.valueOf(day.getDayOfWeek().getValue())))
								.append(Xml.element("EstimeateTime", f.get("travel"))).append(Xml.element("Stopstn", ""))
								.append(Xml.element("CsFlno", nos[i])).append(Xml.element("Basis", "")).append("</Flt>");
					}
				}
			}
		}
		return sb.append("</Flt_Info>").toString();
	}

	private String issueCredit(BackendServer.Request r) throws IOException {
		Booking b = _store.bookings.get(r.field("pnrRecord"));
		if (b == null) {
			return error("PNR", "The booking was not found.");
		}
		return b.paid ? tickets(b) + card(b) : error("PAY", NOT_PAID);
	}

	private String thirdPartyOut(BackendServer.Request r) {
		Booking b = _store.bookings.get(r.field("pnrRecord"));
		if (b == null) {
			return error("PNR", "The booking was not found.");
		}
		b.orderId = "EC-" + b.pnr + "-" + (++_store.counter);
		return Xml.element("After_Discount", String.valueOf(b.total)) + Xml.element("Total_Discount", "0") + Xml.element("Order_ID", b.orderId);
	}

	private String thirdPartyIssue(BackendServer.Request r) throws IOException {
		for (Booking b : _store.bookings.values()) {
			if (b.orderId != null && b.orderId.equals(r.field("orderId"))) {
				return b.paid && "SUCC".equals(r.field("orderStatus")) ? tickets(b) : error("PAY", NOT_PAID);
			}
		}
		return error("ORDER", "The payment order was not found.");
	}

	/** The booking made last (for tests), or null. */
	public Booking lastBooking() {
		synchronized (_store) {
			Booking last = null;
			for (Booking b : _store.bookings.values()) {
				last = b;
			}
			return last;
		}
	}

	private static String gzipBase64(String xml) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
			gz.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}
}
