/*
 * Part of the back-end stand-in (see BackendServer): the online check-in web service
 * (/MobileCheckIn/mobilecheckinservice.asmx, operation in the op query parameter). Logins check the bookings,
 * passengers and members of stubs/data/checkin_*.tsv; a session then checks passengers in (giving each the next
 * free seat of its preference), cancels, shows the seat map, moves seats and issues the boarding pass, a small PDF
 * made on the fly and served at the same path (op=BoardingPassPdf, with a help page at op=BoardingPassHelp).
 * Seats and check-ins are kept in memory.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MobileCheckIn implements BackendServer.Service {

	static final String PATH = "/MobileCheckIn/mobilecheckinservice.asmx";

	/** A logged-in user: the booking chosen (null until a card login selects one) and the member card, if any. */
	static class Session {
		String id;
		String pnrId;
		String cardId = "";
		String uname = "";
		String cardToken = "";
	}

	/** One passenger of a booking: the seat held on each flight of the booking (null = not checked in). */
	static class Pax {
		Map<String, String> row;
		String gender;
		String[] seats;
		boolean selected;
	}

	private final BackendServer _server;
	private final Map<String, Session> _sessions = new HashMap<>();
	/** Passengers by PNR, loaded once; their check-ins and seats change with the calls. */
	private final Map<String, List<Pax>> _pax = new HashMap<>();
	/** Seats taken by checked-in passengers, by flight number then seat number. */
	private final Map<String, Map<String, Pax>> _taken = new HashMap<>();
	private final Map<String, String> _seatingPref = new HashMap<>();
	private int _nextSession = 1;

	MobileCheckIn(BackendServer server) {
		_server = server;
	}

	@Override
	public String path() {
		return PATH;
	}

	@Override
	public synchronized BackendServer.Reply handle(BackendServer.Request request) throws IOException {
		String op = request.operation();
		if (op.equals("BoardingPassPdf")) {
			return boardingPassPdf(request.query.get("strSessionId"));
		}
		if (op.equals("BoardingPassHelp")) {
			return BackendServer.Reply.text("text/html; charset=utf-8", "<html><body><h1>Mobile boarding pass</h1>"
					+ "<p>A boarding pass is issued once a passenger of the booking is checked in. Check in first, then open it again.</p></body></html>");
		}
		String result;
		switch (op) {
		case "M01_LoginByPnr":
			result = loginByPnr(value(request, "strPnrId").toUpperCase(), value(request, "strLastName"), value(request, "strFirstName"));
			break;
		case "M13_LoginByCardId_2":
			result = loginByCard(value(request, "strCardId"), value(request, "strPassword"), null);
			break;
		case "M14_LoginByCardToken":
			result = loginByCard(value(request, "strCardId"), null, value(request, "strToken"));
			break;
		default:
			Session session = _sessions.get(value(request, "strSessionId"));
			if (session == null) {
				result = error("E90", "Your check-in session has ended. Please log in again.", null);
			} else if (op.equals("M03_SelectPnr")) {
				result = selectPnr(session, value(request, "strPnrId"));
			} else if (session.pnrId == null) {
				result = error("E91", "Please choose a booking first.", session);
			} else {
				result = sessionCall(op, session, request);
			}
		}
		return BackendServer.Reply.xml(Xml.soapResult(op, result));
	}

	private String sessionCall(String op, Session session, BackendServer.Request request) throws IOException {
		switch (op) {
		case "M04_AssignFlight":
			return result(userInfo(session) + flightInfo(session) + paxInfo(session, 0, null));
		case "M05_CheckIn":
			return checkIn(session, names(value(request, "strPaxName")), names(value(request, "strPaxGender")),
					value(request, "strSeatingPref"), value(request, "strReturnCheckIn").equals("Y"));
		case "M06_CancelCheckIn":
			return cancelCheckIn(session, names(value(request, "strPaxName")));
		case "M07_GetSeatMap":
			return seatMap(session, value(request, "strFlightNumber"));
		case "M08_ChangeSeat":
			return changeSeat(session, value(request, "strFlightNumber"), names(value(request, "strPaxName")),
					names(value(request, "strPaxNewSeat")));
		case "M11_GetBoardingPass":
			return boardingPass(session, request);
		default:
			return error("E99", "Unknown operation " + op, session);
		}
	}

	/* ---------------------------------------------------------------- logins */

	private String loginByPnr(String pnrId, String lastName, String firstName) throws IOException {
		if (pnrId.isEmpty() || lastName.isEmpty() || firstName.isEmpty()) {
			return error("E01", "Please enter the booking reference, last name and first name.", null);
		}
		Map<String, String> booking = booking(pnrId);
		Pax holder = null;
		if (booking != null) {
			for (Pax pax : passengers(pnrId)) {
				if (pax.row.get("LastName").equalsIgnoreCase(lastName.trim()) && pax.row.get("FirstName").equalsIgnoreCase(firstName.trim())) {
					holder = pax;
					break;
				}
			}
		}
		if (holder == null) {
			return error("E02", "No booking matches this booking reference and name.", null);
		}
		Session session = newSession();
		session.pnrId = pnrId;
		session.uname = holder.row.get("PaxName");
		session.cardId = holder.row.get("DynaCardId");
		return result(userInfo(session) + flightInfo(session));
	}

	private String loginByCard(String cardId, String password, String token) throws IOException {
		if (cardId.isEmpty() || (token == null && password.isEmpty())) {
			return error("E03", "Please enter your member card number and password.", null);
		}
		Map<String, String> member = null;
		for (Map<String, String> row : _server.table("checkin_members.tsv")) {
			if (row.get("CardId").equals(cardId)) {
				member = row;
			}
		}
		if (member == null || (token == null ? !member.get("Password").equals(password) : !member.get("CardToken").equals(token))) {
			return token == null ? error("E04", "The member card number or password is wrong.", null)
					: error("E05", "Your saved login has expired. Please log in with your password.", null);
		}
		Session session = newSession();
		session.cardId = cardId;
		session.uname = member.get("Uname");
		session.cardToken = member.get("CardToken");
		StringBuilder pnrs = new StringBuilder();
		for (Map<String, String> booking : _server.table("checkin_bookings.tsv")) {
			if (booking.get("CardId").equals(cardId)) {
				Map<String, String> flight = flight(booking.get("Flights").split(",")[0]);
				pnrs.append("<PnrData>").append(Xml.element("PnrId", booking.get("PnrId")))
						.append(Xml.element("FlightNumber", flight.get("FlightNumber")))
						.append(Xml.element("DepartureDate", flight.get("DepartureDate")))
						.append(Xml.element("FullDepartureDate", flight.get("DepartureDate") + " " + flight.get("DepartureTime")))
						.append(Xml.element("DepartureStation", flight.get("DepartureStation")))
						.append(Xml.element("ArrivalStation", flight.get("ArrivalStation")))
						.append(Xml.element("BookingStatus", booking.get("BookingStatus"))).append("</PnrData>");
			}
		}
		return result(userInfo(session) + "<PnrListInfo>" + Xml.element("CardId", cardId) + "<AllPnrData>" + pnrs + "</AllPnrData></PnrListInfo>");
	}

	private String selectPnr(Session session, String pnrId) throws IOException {
		Map<String, String> booking = booking(pnrId);
		if (booking == null || !booking.get("CardId").equals(session.cardId)) {
			return error("E06", "This booking does not belong to your member card.", session);
		}
		session.pnrId = pnrId;
		return result(userInfo(session) + flightInfo(session));
	}

	/* ---------------------------------------------------------------- check-in, cancel */

	private String checkIn(Session session, List<String> names, List<String> genders, String seatingPref, boolean returnCheckIn)
			throws IOException {
		List<Pax> chosen = new ArrayList<>();
		for (String name : names) {
			Pax pax = pax(session, name);
			if (pax == null) {
				return error("E10", "Passenger " + name + " is not on this booking.", session);
			}
			chosen.add(pax);
		}
		if (chosen.isEmpty()) {
			return error("E11", "Please choose the passengers to check in.", session);
		}
		_seatingPref.put(session.pnrId, seatingPref.equals("W") ? "W" : "A");
		List<String> flights = flights(session);
		List<Pax> failed = new ArrayList<>();
		for (Pax pax : passengers(session.pnrId)) {
			pax.selected = chosen.contains(pax);
		}
		for (int p = 0; p < chosen.size(); p++) {
			Pax pax = chosen.get(p);
			if (p < genders.size() && genders.get(p).matches("[MFC]")) {
				pax.gender = genders.get(p);
			}
			for (int f = 0; f < flights.size() && (f == 0 || returnCheckIn); f++) {
				if (pax.seats[f] == null) {
					String seat = freeSeat(flights.get(f), seatingPref);
					if (seat == null) {
						failed.add(pax);
					} else {
						take(flights.get(f), seat, pax, f);
					}
				}
			}
		}
		return result(userInfo(session) + flightInfo(session) + paxInfo(session, 0, failed));
	}

	private String cancelCheckIn(Session session, List<String> names) throws IOException {
		if (names.isEmpty()) {
			return error("E12", "Please choose the passengers whose check-in you want to cancel.", session);
		}
		List<String> flights = flights(session);
		for (String name : names) {
			Pax pax = pax(session, name);
			if (pax == null || pax.seats[0] == null) {
				return error("E13", "Passenger " + name + " is not checked in.", session);
			}
			for (int f = 0; f < flights.size(); f++) {
				if (pax.seats[f] != null) {
					_taken.get(flights.get(f)).remove(pax.seats[f]);
					pax.seats[f] = null;
				}
			}
			pax.selected = false;
		}
		return result(userInfo(session) + flightInfo(session) + paxInfo(session, 0, null));
	}

	/* ---------------------------------------------------------------- seats */

	private String seatMap(Session session, String flightNumber) throws IOException {
		int f = flights(session).indexOf(flightNumber);
		if (f < 0) {
			return error("E20", "Flight " + flightNumber + " is not on this booking.", session);
		}
		Map<String, String> booking = booking(session.pnrId);
		StringBuilder rows = new StringBuilder();
		for (Map<String, String> row : seatRows(flightNumber)) {
			rows.append("<RowData>").append(Xml.element("RowNumber", row.get("Row"))).append("<AllSeatData>");
			for (char letter : row.get("Layout").toCharArray()) {
				rows.append("<SeatData>");
				if (letter == '-') {
					rows.append(Xml.element("SeatStatus", "U"));
				} else {
					String seat = row.get("Row") + letter;
					Pax holder = taken(flightNumber).get(seat);
					String status = holder != null ? (passengers(session.pnrId).contains(holder) ? "@" : "O")
							: occupied(row, letter) ? "O" : "X";
					rows.append(Xml.element("SeatNumber", seat)).append(Xml.element("SeatStatus", status));
				}
				rows.append(Xml.element("SeatAttributes", row.get("Attributes"))).append("</SeatData>");
			}
			rows.append("</AllSeatData></RowData>");
		}
		String seatMap = "<SeatMapInfo>" + Xml.element("FlightNumber", flightNumber)
				+ Xml.element("AircraftType", flight(flightNumber).get("AircraftType")) + Xml.element("CabinClass", booking.get("CabinClass"))
				+ "<AllRowData>" + rows + "</AllRowData></SeatMapInfo>";
		return result(userInfo(session) + flightInfo(session) + paxInfo(session, f, null) + seatMap);
	}

	private String changeSeat(Session session, String flightNumber, List<String> names, List<String> seats) throws IOException {
		int f = flights(session).indexOf(flightNumber);
		if (f < 0) {
			return error("E20", "Flight " + flightNumber + " is not on this booking.", session);
		}
		if (names.isEmpty() || names.size() != seats.size()) {
			return error("E21", "Please choose a new seat for each passenger.", session);
		}
		List<Pax> moving = new ArrayList<>();
		for (int i = 0; i < names.size(); i++) {
			Pax pax = pax(session, names.get(i));
			if (pax == null || pax.seats[f] == null) {
				return error("E22", "Passenger " + names.get(i) + " is not checked in on flight " + flightNumber + ".", session);
			}
			Pax holder = taken(flightNumber).get(seats.get(i));
			if (!seatExists(flightNumber, seats.get(i)) || (holder != null && !names.contains(holder.row.get("PaxName")))
					|| isOccupied(flightNumber, seats.get(i)) || seats.indexOf(seats.get(i)) != i) {
				return error("E23", "Seat " + seats.get(i) + " is not free.", session);
			}
			moving.add(pax);
		}
		for (Pax pax : moving) {
			taken(flightNumber).remove(pax.seats[f]);
		}
		for (Pax pax : passengers(session.pnrId)) {
			pax.selected = moving.contains(pax);
		}
		for (int i = 0; i < moving.size(); i++) {
			take(flightNumber, seats.get(i), moving.get(i), f);
		}
		return result(userInfo(session) + flightInfo(session) + paxInfo(session, 0, null));
	}

	private String freeSeat(String flightNumber, String seatingPref) throws IOException {
		String other = null;
		for (Map<String, String> row : seatRows(flightNumber)) {
			String layout = row.get("Layout");
			for (int i = 0; i < layout.length(); i++) {
				char letter = layout.charAt(i);
				String seat = row.get("Row") + letter;
				if (letter == '-' || occupied(row, letter) || taken(flightNumber).containsKey(seat)) {
					continue;
				}
				boolean window = i == 0 || i == layout.length() - 1;
				boolean aisle = (i > 0 && layout.charAt(i - 1) == '-') || (i < layout.length() - 1 && layout.charAt(i + 1) == '-');
				if ((seatingPref.equals("W") && window) || (!seatingPref.equals("W") && aisle)) {
					return seat;
				}
				if (other == null) {
					other = seat;
				}
			}
		}
		return other;
	}

	private void take(String flightNumber, String seat, Pax pax, int f) {
		pax.seats[f] = seat;
		taken(flightNumber).put(seat, pax);
	}

	private Map<String, Pax> taken(String flightNumber) {
		return _taken.computeIfAbsent(flightNumber, k -> new HashMap<>());
	}

	private boolean occupied(Map<String, String> row, char letter) {
		return Arrays.asList(row.get("Occupied").split(",")).contains(String.valueOf(letter));
	}

	private boolean seatExists(String flightNumber, String seat) throws IOException {
		for (Map<String, String> row : seatRows(flightNumber)) {
			if (seat.startsWith(row.get("Row")) && seat.length() == row.get("Row").length() + 1 && seat.charAt(seat.length() - 1) != '-'
					&& row.get("Layout").indexOf(seat.charAt(seat.length() - 1)) >= 0) {
				return true;
			}
		}
		return false;
	}

	private boolean isOccupied(String flightNumber, String seat) throws IOException {
		for (Map<String, String> row : seatRows(flightNumber)) {
			if (seat.equals(row.get("Row") + seat.charAt(seat.length() - 1)) && occupied(row, seat.charAt(seat.length() - 1))) {
				return true;
			}
		}
		return false;
	}

	private List<Map<String, String>> seatRows(String flightNumber) throws IOException {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> row : _server.table("checkin_seats.tsv")) {
			if (row.get("FlightNumber").equals(flightNumber)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/* ---------------------------------------------------------------- boarding pass */

	private String boardingPass(Session session, BackendServer.Request request) throws IOException {
		if (checkedIn(session) == 0) {
			String help = "http://" + request.header("Host") + PATH + "?op=BoardingPassHelp";
			return "<ResultData>" + Xml.element("ErrorCode", "E30") + Xml.element("ErrorMessage", "No passenger of this booking is checked in.")
					+ userInfo(session).replace("<NextGui></NextGui>", Xml.element("NextGui", help)) + "</ResultData>";
		}
		String url = "http://" + request.header("Host") + PATH + "?op=BoardingPassPdf&strSessionId=" + session.id;
		return result(userInfo(session) + flightInfo(session) + paxInfo(session, 0, null)
				+ "<BoardingPassInfo>" + Xml.element("BoardingPassData", url) + "</BoardingPassInfo>");
	}

	/** A one-page PDF listing the checked-in passengers of the session's first flight. */
	private BackendServer.Reply boardingPassPdf(String sessionId) throws IOException {
		Session session = _sessions.get(sessionId);
		if (session == null || session.pnrId == null || checkedIn(session) == 0) {
			return new BackendServer.Reply(404, "text/plain", "no boarding pass".getBytes(StandardCharsets.UTF_8));
		}
		Map<String, String> flight = flight(flights(session).get(0));
		StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 780 Td 18 TL (BOARDING PASS) Tj T* (")
				.append(pdfText(flight.get("FlightNumber") + " " + flight.get("DepartureStation") + "-" + flight.get("ArrivalStation") + " "
						+ flight.get("DepartureDate") + " " + flight.get("DepartureTime"))).append(") Tj");
		for (Pax pax : passengers(session.pnrId)) {
			if (pax.seats[0] != null) {
				text.append(" T* (").append(pdfText(pax.row.get("PaxName") + "  SEAT " + pax.seats[0] + "  SEQ " + pax.row.get("SecNo"))).append(") Tj");
			}
		}
		text.append(" ET");
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return new BackendServer.Reply(200, "application/pdf", pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	private static String pdfText(String s) {
		return s.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
	}

	/* ---------------------------------------------------------------- replies */

	private String userInfo(Session session) {
		return "<UserInfo>" + Xml.element("Uname", session.uname) + Xml.element("CardId", session.cardId)
				+ Xml.element("PnrId", session.pnrId == null ? "" : session.pnrId) + Xml.element("SessionId", session.id)
				+ Xml.element("CardToken", session.cardToken) + Xml.element("NextGui", "") + "</UserInfo>";
	}

	private String flightInfo(Session session) throws IOException {
		Map<String, String> booking = booking(session.pnrId);
		List<String> flights = flights(session);
		StringBuilder all = new StringBuilder();
		for (String number : flights) {
			Map<String, String> flight = flight(number);
			all.append("<FlightData>");
			for (String column : new String[] { "FlightNumber", "DepartureDate", "DepartureTime", "DepartureStation", "DepartureStationName",
					"ArrivalStation", "ArrivalStationName", "AircraftType", "SeatMap", "Description" }) {
				all.append(Xml.element(column, flight.get(column)));
			}
			all.append(Xml.element("BookingStatus", booking.get("BookingStatus"))).append(Xml.element("CabinClass", booking.get("CabinClass")))
					.append(Xml.element("BookingClass", booking.get("BookingClass"))).append("</FlightData>");
		}
		return "<FlightInfo>" + Xml.element("ReturnCheckIn", flights.size() > 1 ? "Y" : "N") + "<AllFlightData>" + all
				+ "</AllFlightData></FlightInfo>";
	}

	/**
	 * The passengers, their own data being those of flight `top` (the seat map's flight) and the other flights'
	 * in AllOnwardData. A passenger in `failed` was asked for but got no seat: shown checked in without one.
	 * ReturnCheckIn tells whether anyone is checked in on an onward flight (FlightInfo's: whether one can be).
	 */
	private String paxInfo(Session session, int top, List<Pax> failed) throws IOException {
		List<String> flights = flights(session);
		List<Pax> passengers = passengers(session.pnrId);
		StringBuilder all = new StringBuilder();
		for (Pax pax : passengers) {
			boolean fail = failed != null && failed.contains(pax);
			all.append("<PaxData>").append(paxFields(pax, top, fail)).append(Xml.element("Gender", pax.gender))
					.append(Xml.element("SecNo", pax.row.get("SecNo"))).append(Xml.element("DynaCardId", pax.row.get("DynaCardId")))
					.append("<AllOnwardData>");
			for (int f = 0; f < flights.size(); f++) {
				if (f != top) {
					all.append("<OnwardData>").append(paxFields(pax, f, fail && f > 0)).append("</OnwardData>");
				}
			}
			all.append("</AllOnwardData></PaxData>");
		}
		int checkedIn = checkedIn(session);
		boolean onward = false;
		for (Pax pax : passengers) {
			for (int f = 1; f < flights.size(); f++) {
				onward |= pax.seats[f] != null;
			}
		}
		return "<PaxInfo>" + Xml.element("FlightNumber", flights.get(top)) + Xml.element("PaxCount", String.valueOf(passengers.size()))
				+ Xml.element("PaxCheckInCount", String.valueOf(checkedIn))
				+ Xml.element("PaxUnCheckInCount", String.valueOf(passengers.size() - checkedIn))
				+ Xml.element("SeatingPref", _seatingPref.getOrDefault(session.pnrId, "A"))
				+ Xml.element("ReturnCheckIn", onward ? "Y" : "N") + "<AllPaxData>" + all + "</AllPaxData></PaxInfo>";
	}

	private String paxFields(Pax pax, int f, boolean fail) {
		String seat = pax.seats[f];
		return Xml.element("PaxName", pax.row.get("PaxName")) + Xml.element("CheckInStatus", seat != null || fail ? "Y" : "N")
				+ Xml.element("PaxSelected", pax.selected ? "Y" : "N") + Xml.element("SeatNumber", seat == null ? "" : seat)
				+ Xml.element("Infant", pax.row.get("Infant"));
	}

	private int checkedIn(Session session) throws IOException {
		int count = 0;
		for (Pax pax : passengers(session.pnrId)) {
			count += pax.seats[0] != null ? 1 : 0;
		}
		return count;
	}

	private static String result(String content) {
		return "<ResultData>" + content + "</ResultData>";
	}

	private String error(String code, String message, Session session) {
		return "<ResultData>" + Xml.element("ErrorCode", code) + Xml.element("ErrorMessage", message)
				+ (session == null ? "" : userInfo(session)) + "</ResultData>";
	}

	/* ---------------------------------------------------------------- tables */

	private Session newSession() {
		Session session = new Session();
		session.id = String.format("CK%06d", _nextSession++);
		_sessions.put(session.id, session);
		return session;
	}

	private Map<String, String> booking(String pnrId) throws IOException {
		for (Map<String, String> row : _server.table("checkin_bookings.tsv")) {
			if (row.get("PnrId").equalsIgnoreCase(pnrId)) {
				return row;
			}
		}
		return null;
	}

	private Map<String, String> flight(String flightNumber) throws IOException {
		for (Map<String, String> row : _server.table("checkin_flights.tsv")) {
			if (row.get("FlightNumber").equals(flightNumber)) {
				return row;
			}
		}
		Map<String, String> none = new LinkedHashMap<>();
		none.put("FlightNumber", flightNumber);
		return none;
	}

	private List<String> flights(Session session) throws IOException {
		return Arrays.asList(booking(session.pnrId).get("Flights").split(","));
	}

	private List<Pax> passengers(String pnrId) throws IOException {
		List<Pax> list = _pax.get(pnrId);
		if (list == null) {
			list = new ArrayList<>();
			int flights = booking(pnrId).get("Flights").split(",").length;
			for (Map<String, String> row : _server.table("checkin_passengers.tsv")) {
				if (row.get("PnrId").equals(pnrId)) {
					Pax pax = new Pax();
					pax.row = row;
					pax.gender = row.get("Gender");
					pax.seats = new String[flights];
					list.add(pax);
				}
			}
			_pax.put(pnrId, list);
		}
		return list;
	}

	private Pax pax(Session session, String name) throws IOException {
		for (Pax pax : passengers(session.pnrId)) {
			if (pax.row.get("PaxName").equals(name)) {
				return pax;
			}
		}
		return null;
	}

	private static String value(BackendServer.Request request, String name) {
		String value = request.field(name);
		return value == null || value.equals("null") ? "" : value.trim();
	}

	private static List<String> names(String list) {
		List<String> names = new ArrayList<>();
		for (String name : list.split(",")) {
			if (!name.trim().isEmpty()) {
				names.add(name.trim());
			}
		}
		return names;
	}
}
