/*
 * Part of the back-end stand-in (see BackendServer): the timetable service (GetTimetableInfo). Routes and their legs
 * come from timetable_schedule.tsv; a route is listed when it runs from the searched departure to the searched
 * arrival, the date lies in its validity and its first leg operates on that weekday (Fly_Date digit 1=Mon..7=Sun).
 * The result element holds a second XML document as escaped text, as the app's TimeTableService parses it.
 */
package backend;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TimetableInfo implements BackendServer.Service {

	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu/MM/dd");

	private final BackendServer _server;

	TimetableInfo(BackendServer server) {
		_server = server;
	}

	@Override
	public String path() {
		return "/timetable/Service.asmx";
	}

	@Override
	public BackendServer.Reply handle(BackendServer.Request request) throws IOException {
		String dep = trim(request.field("search_Dstation"));
		String arr = trim(request.field("search_Astation"));
		LocalDate date;
		try {
			date = LocalDate.parse(trim(request.field("search_date")), DATE);
		} catch (DateTimeParseException e) {
			return reply(error("01", "Invalid search date"));
		}
		if (!TimetableStations.served(_server, dep) || !TimetableStations.served(_server, arr) || dep.equals(arr)) {
			return reply(error("02", "No timetable for this route"));
		}
		Map<String, List<Map<String, String>>> routes = new LinkedHashMap<>();
		for (Map<String, String> leg : _server.table("timetable_schedule.tsv")) {
			routes.computeIfAbsent(leg.get("route"), k -> new ArrayList<>()).add(leg);
		}
		StringBuilder data = new StringBuilder();
		for (List<Map<String, String>> legs : routes.values()) {
			legs.sort((a, b) -> Integer.parseInt(a.get("leg")) - Integer.parseInt(b.get("leg")));
			Map<String, String> first = legs.get(0);
			if (!first.get("dep").equals(dep) || !legs.get(legs.size() - 1).get("arr").equals(arr)
					|| !operates(first, date)) {
				continue;
			}
			data.append("<Route>");
			for (Map<String, String> leg : legs) {
				data.append("<Leg>")
						.append(Xml.element("Flight_No", leg.get("flight_no")))
						.append(Xml.element("Departure_APCode", leg.get("dep")))
						.append(Xml.element("Arrival_APCode", leg.get("arr")))
						.append(Xml.element("Departure_Date", date.plusDays(Integer.parseInt(leg.get("dep_day"))).format(DATE)))
						.append(Xml.element("Departure_Time", leg.get("dep_time")))
						.append(Xml.element("Arrival_Date", date.plusDays(Integer.parseInt(leg.get("arr_day"))).format(DATE)))
						.append(Xml.element("Arrival_Time", leg.get("arr_time")))
						.append(Xml.element("Departure_Terminal", leg.get("dep_terminal")))
						.append(Xml.element("Arrival_Terminal", leg.get("arr_terminal")))
						.append(Xml.element("Aircraft", leg.get("aircraft")))
						.append(Xml.element("Fly_Date", leg.get("fly_days")))
						.append(Xml.element("Fly_Time", leg.get("fly_time")))
						.append(Xml.element("Operated_By", leg.get("operated_by")))
						.append(Xml.element("Stop_Over", leg.get("stop_over")))
						.append("</Leg>");
			}
			data.append("</Route>");
		}
		return reply(data.toString());
	}

	/** The route runs on this date: inside its validity, and its weekday's digit is in Fly_Date. */
	static boolean operates(Map<String, String> aLeg, LocalDate aDate) {
		String weekday = String.valueOf(aDate.getDayOfWeek().getValue());
		return !aDate.isBefore(LocalDate.parse(aLeg.get("valid_from"), DATE))
				&& !aDate.isAfter(LocalDate.parse(aLeg.get("valid_to"), DATE)) && aLeg.get("fly_days").contains(weekday);
	}

	private static String error(String aCode, String aMessage) {
		return Xml.element("code", aCode) + Xml.element("Message", aMessage);
	}

	private static BackendServer.Reply reply(String aResultData) {
		String document = "<Timetable><ResultData>" + aResultData + "</ResultData></Timetable>";
		return BackendServer.Reply.xml(Xml.soapResult("GetTimetableInfo", Xml.escape(document)));
	}

	static String trim(String s) {
		return s == null ? "" : s.trim();
	}
}
