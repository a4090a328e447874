/*
 * Part of the back-end stand-in (see BackendServer): the timetable station service (GetTimetableStn). Departure
 * stations (StnFlag DEP) are those that start a route in timetable_schedule.tsv, arrival stations (ARR) those that
 * end one, from DepStn when it is given; names come from timetable_stations.tsv in the requested language
 * (C = Chinese, else English). The result is either "ERROR:<message>" or an escaped XML document of stations.
 */
package backend;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TimetableStations implements BackendServer.Service {

	private final BackendServer _server;

	TimetableStations(BackendServer server) {
		_server = server;
	}

	@Override
	public String path() {
		return "/StnService/WebService.asmx";
	}

	@Override
	public BackendServer.Reply handle(BackendServer.Request request) throws IOException {
		String flag = TimetableInfo.trim(request.field("StnFlag")).toUpperCase();
		String dep = TimetableInfo.trim(request.field("DepStn"));
		String name_column = "C".equalsIgnoreCase(TimetableInfo.trim(request.field("lngFlag"))) ? "STNNAME_C" : "STNNAME_E";
		String result;
		if (!flag.equals("DEP") && !flag.equals("ARR")) {
			result = "ERROR:Unknown station flag " + flag;
		} else {
			Set<String> codes = new LinkedHashSet<>();
			for (Map<String, String> leg : _server.table("timetable_schedule.tsv")) {
				if (flag.equals("DEP") && leg.get("leg").equals("1")) {
					codes.add(leg.get("dep"));
				} else if (flag.equals("ARR") && (dep.isEmpty() || routeFrom(leg.get("route"), dep))) {
					codes.add(leg.get("arr"));
				}
			}
			StringBuilder stations = new StringBuilder();
			for (Map<String, String> stn : _server.table("timetable_stations.tsv")) {
				if (codes.contains(stn.get("STNCODE"))) {
					stations.append("<Station>").append(Xml.element("STNCODE", stn.get("STNCODE")))
							.append(Xml.element("STNNAME", stn.get(name_column))).append(Xml.element("CONTINENT", stn.get("CONTINENT")))
							.append("</Station>");
				}
			}
			result = stations.length() == 0 ? "ERROR:No data" : "<Stations>" + stations + "</Stations>";
		}
		return BackendServer.Reply.xml(Xml.soapResult("GetTimetableStn", Xml.escape(result)));
	}

	private boolean routeFrom(String aRoute, String aDep) throws IOException {
		for (Map<String, String> leg : _server.table("timetable_schedule.tsv")) {
			if (leg.get("route").equals(aRoute) && leg.get("leg").equals("1")) {
				return leg.get("dep").equals(aDep);
			}
		}
		return false;
	}

	/** The station is in the timetable's station list. */
	static boolean served(BackendServer aServer, String aCode) throws IOException {
		List<Map<String, String>> stations = aServer.table("timetable_stations.tsv");
		for (Map<String, String> stn : stations) {
			if (stn.get("STNCODE").equalsIgnoreCase(aCode)) {
				return true;
			}
		}
		return false;
	}
}
