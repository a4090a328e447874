/*
 * Part of the back-end stand-in (see BackendServer): the flight-status web service at /FlightWebService/service.asmx.
 * GetStationInfo lists the stations of stubs/data/flight_stations.tsv as the city pairs the schedule flies;
 * GetFlightInfo picks legs of the schedule stubs/data/flight_legs.tsv by route (SECTOR) or carrier and number
 * (FLTNO) on the requested departure or arrival date, with estimated times from the delay column and actual times
 * once the estimated time has passed. A request that carries a carrier and number (the detail page's reload) answers that
 * flight only, whatever its search function.
 */
package backend;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FlightInfoService implements BackendServer.Service {

	static final String NS = "https://flightservice.example/FlightWebService/";
	static final String NO_TIME = "0001-01-01T00:00:00";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	private final BackendServer _server;

	FlightInfoService(BackendServer server) {
		_server = server;
	}

	@Override
	public String path() {
		return "/FlightWebService/service.asmx";
	}

	@Override
	public BackendServer.Reply handle(BackendServer.Request request) throws IOException {
		String op = request.operation();
		if ("GetStationInfo".equals(op)) {
			return stationInfo(request);
		}
		if ("GetFlightInfo".equals(op)) {
			return flightInfo(request);
		}
		return new BackendServer.Reply(500, "text/xml; charset=utf-8", ("unknown operation " + op).getBytes());
	}

	// ---------------------------------------------------------------- GetStationInfo

	BackendServer.Reply stationInfo(BackendServer.Request request) throws IOException {
		String language = request.field("Language");
		Map<String, Map<String, String>> stations = new LinkedHashMap<>();
		for (Map<String, String> station : _server.table("flight_stations.tsv")) {
			stations.put(station.get("StnCode"), station);
		}
		// every (departure, arrival) a flight serves, through stops included
		Map<String, Set<String>> pairs = new LinkedHashMap<>();
		for (List<Map<String, String>> flight : flights().values()) {
			for (int i = 0; i < flight.size(); i++) {
				for (int j = i; j < flight.size(); j++) {
					pairs.computeIfAbsent(flight.get(i).get("DepStnCode"), k -> new LinkedHashSet<>()).add(flight.get(j).get("ArvStnCode"));
				}
			}
		}
		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, Set<String>> pair : pairs.entrySet()) {
			data.append("<CityPair>").append(station("DepStation", stations.get(pair.getKey()), language)).append("<ArvStation>");
			for (String arrival : pair.getValue()) {
				data.append(station("clsStation", stations.get(arrival), language));
			}
			data.append("</ArvStation></CityPair>");
		}
		return reply("GetStationInfo", "0", "", false, pairs.size(), data.toString());
	}

	static String station(String element, Map<String, String> station, String language) {
		String desc = station.get("StnDesc_" + language);
		if (desc == null || desc.isEmpty()) {
			desc = station.get("StnDesc_E");
		}
		return "<" + element + attr("StnCode", station.get("StnCode")) + attr("StnDesc", desc) + attr("Continent", station.get("Continent"))
				+ attr("Area", station.get("Area")) + attr("Country", station.get("Country")) + attr("City", station.get("City"))
				+ attr("StnLat", station.get("StnLat")) + attr("StnLng", station.get("StnLng")) + "/>";
	}

	// ---------------------------------------------------------------- GetFlightInfo

	BackendServer.Reply flightInfo(BackendServer.Request request) throws IOException {
		String function = request.field("SearchFunction");
		String carrier = request.field("FltCarrier");
		String number = request.field("FltNumber");
		String dep = request.field("DepStnCode");
		String arv = request.field("ArvStnCode");
		String by_arrival = request.field("FltDateByDepOrArv");
		LocalDate date;
		try {
			date = LocalDate.parse(request.field("FltDate"), DateTimeFormatter.BASIC_ISO_DATE);
		} catch (DateTimeParseException | NullPointerException e) {
			return reply("GetFlightInfo", "E01", "Invalid flight date", true, 0, "");
		}
		Map<String, List<Map<String, String>>> flights = flights();
		Map<String, String> stations = new LinkedHashMap<>();
		for (Map<String, String> station : _server.table("flight_stations.tsv")) {
			stations.put(station.get("StnCode"), station.get("StnDesc_" + request.field("Language")) == null
					? station.get("StnDesc_E") : station.get("StnDesc_" + request.field("Language")));
		}

		// the legs asked for, of each flight: the whole flight (FLTNO) or its legs from dep to arv (SECTOR)
		List<List<Map<String, String>>> candidates = new ArrayList<>();
		if ("FLTNO".equals(function)) {
			int wanted;
			try {
				wanted = Integer.parseInt(number.trim());
			} catch (NumberFormatException | NullPointerException e) {
				return reply("GetFlightInfo", "E02", "Invalid flight number", true, 0, "");
			}
			List<Map<String, String>> flight = flights.get(carrier + " " + wanted);
			if (flight == null) {
				return reply("GetFlightInfo", "E03", "Flight " + carrier + " " + number.trim() + " is not in the schedule", true, 0, "");
			}
			candidates.add(flight);
		} else if ("SECTOR".equals(function)) {
			if (dep == null || dep.isEmpty() || arv == null || arv.isEmpty()) {
				return reply("GetFlightInfo", "E04", "Departure and arrival stations are required", true, 0, "");
			}
			for (Map.Entry<String, List<Map<String, String>>> entry : flights.entrySet()) {
				if (carrier != null && !carrier.isEmpty() && number != null && !number.trim().isEmpty()
						&& !entry.getKey().equals(carrier + " " + number.trim())) {
					continue;
				}
				List<Map<String, String>> flight = entry.getValue();
				int from = -1;
				for (int i = 0; i < flight.size(); i++) {
					if (from < 0 && flight.get(i).get("DepStnCode").equals(dep)) {
						from = i;
					}
					if (from >= 0 && flight.get(i).get("ArvStnCode").equals(arv)) {
						candidates.add(flight.subList(from, i + 1));
						break;
					}
				}
			}
		} else {
			return reply("GetFlightInfo", "E05", "Unknown search function " + function, true, 0, "");
		}

		StringBuilder data = new StringBuilder();
		int count = 0;
		for (List<Map<String, String>> legs : candidates) {
			// the flight's first departure date that puts the asked date on the first leg's departure or the last leg's arrival
			Map<String, String> asked = "2".equals(by_arrival) ? legs.get(legs.size() - 1) : legs.get(0);
			LocalDate origin = date.minusDays(Integer.parseInt(asked.get("2".equals(by_arrival) ? "ArrDay" : "DepDay")));
			if (!legs.get(0).get("Days").contains(String.valueOf(origin.getDayOfWeek().getValue()))) {
				continue;
			}
			for (Map<String, String> leg : legs) {
				data.append(leg(leg, origin, stations));
				count++;
			}
		}
		if (count == 0) {
			return reply("GetFlightInfo", "0", "No flight found", false, 0, "");
		}
		return reply("GetFlightInfo", "0", "", false, count, data.toString());
	}

	static String leg(Map<String, String> leg, LocalDate origin, Map<String, String> stations) {
		boolean cancelled = "CNL".equals(leg.get("FlightStatusCode"));
		int delay = cancelled ? 0 : Integer.parseInt(leg.get("DelayMin"));
		LocalDateTime std = origin.plusDays(Integer.parseInt(leg.get("DepDay"))).atTime(LocalTime.parse(leg.get("STD")));
		LocalDateTime sta = origin.plusDays(Integer.parseInt(leg.get("ArrDay"))).atTime(LocalTime.parse(leg.get("STA")));
		LocalDateTime etd = std.plusMinutes(delay);
		LocalDateTime eta = sta.plusMinutes(delay);
		LocalDateTime now = LocalDateTime.now();
		return "<FlightInfo" + attr("Carrier", leg.get("Carrier")) + attr("FltNumber", leg.get("FltNumber"))
				+ attr("FlightStatus", leg.get("FlightStatus")) + attr("FlightStatusCode", leg.get("FlightStatusCode"))
				+ attr("DepStnCode", leg.get("DepStnCode")) + attr("DepStnDesc", stations.get(leg.get("DepStnCode"))) + attr("DepTerminal", leg.get("DepTerminal"))
				+ attr("ArvStnCode", leg.get("ArvStnCode")) + attr("ArvStnDesc", stations.get(leg.get("ArvStnCode"))) + attr("ArvTerminal", leg.get("ArvTerminal"))
				+ attr("STD", std.format(TIME)) + attr("ETD", etd.format(TIME)) + attr("ATD", !cancelled && etd.isBefore(now) ? etd.format(TIME) : NO_TIME)
				+ attr("STA", sta.format(TIME)) + attr("ETA", eta.format(TIME)) + attr("ATA", !cancelled && eta.isBefore(now) ? eta.format(TIME) : NO_TIME)
				+ "/>";
	}

	/** The schedule's legs by flight ("CI 100"), in leg order. */
	Map<String, List<Map<String, String>>> flights() throws IOException {
		Map<String, List<Map<String, String>>> flights = new LinkedHashMap<>();
		for (Map<String, String> leg : _server.table("flight_legs.tsv")) {
			flights.computeIfAbsent(leg.get("Carrier") + " " + Integer.parseInt(leg.get("FltNumber")), k -> new ArrayList<>()).add(leg);
		}
		return flights;
	}

	static String attr(String name, String value) {
		return " " + name + "=\"" + Xml.escape(value) + "\"";
	}

	/** The .asmx reply: the status attributes on &lt;OpResult&gt;, the rows in its ResultData (unprefixed elements). */
	static BackendServer.Reply reply(String op, String code, String message, boolean error, int count, String data) {
		return BackendServer.Reply.xml(Xml.soap("<" + op + "Response xmlns=\"" + NS + "\"><" + op + "Result" + attr("RtnCode", code)
				+ attr("RtnMessage", message) + attr("IsError", String.valueOf(error)) + attr("ResultCount", String.valueOf(count))
				+ "><ResultData>" + data + "</ResultData></" + op + "Result></" + op + "Response>"));
	}
}
