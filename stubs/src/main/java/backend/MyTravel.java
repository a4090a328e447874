/*
 * Part of the back-end stand-in (see BackendServer): the "my travel" booking service (GetMyFlightByDevice).
 * Booking records (one per segment) come from myflight_bookings.tsv: MEMBER gives every record of a membership card
 * whose password matches myflight_members.tsv, PNR the records of a booking reference and passenger name, TKTNO those
 * of a ticket number and name. The branch office of the first segment's departure (myflight_branches.tsv) is added.
 * The result element holds a second XML document as escaped text; an error is a document with Code and Message.
 */
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MyTravel implements BackendServer.Service {

	private final BackendServer _server;

	MyTravel(BackendServer server) {
		_server = server;
	}

	@Override
	public String path() {
		return "/ws_MyTravelMG/MyTravelSrv.asmx";
	}

	@Override
	public BackendServer.Reply handle(BackendServer.Request request) throws IOException {
		String function = field(request, "inp_search_function").toUpperCase();
		String pnr = field(request, "inp_pnr");
		String ticket = field(request, "inp_tkt_num");
		String name = field(request, "inp_pax_name").replace(" ", "");
		String card = field(request, "inp_card_num");
		List<Map<String, String>> found = new ArrayList<>();
		if (function.equals("MEMBER")) {
			Map<String, String> member = null;
			for (Map<String, String> m : _server.table("myflight_members.tsv")) {
				if (m.get("card_no").equalsIgnoreCase(card)) {
					member = m;
				}
			}
			if (member == null || !member.get("password").equals(field(request, "inp_card_pwd"))) {
				return reply("<Code>03</Code><Message>The membership card number or password is incorrect.</Message>");
			}
			for (Map<String, String> b : _server.table("myflight_bookings.tsv")) {
				if (b.get("card_no").equalsIgnoreCase(card)) {
					found.add(b);
				}
			}
		} else if (function.equals("PNR") || function.equals("TKTNO")) {
			for (Map<String, String> b : _server.table("myflight_bookings.tsv")) {
				boolean id = function.equals("PNR") ? b.get("pnr").equalsIgnoreCase(pnr) : b.get("tkt_no").equals(ticket);
				if (id && b.get("name").equalsIgnoreCase(name)) {
					found.add(b);
				}
			}
		} else {
			return reply("<Code>080</Code><Message></Message>");
		}
		if (found.isEmpty()) {
			return reply("<Code>01</Code><Message>No data</Message>");
		}
		StringBuilder data = new StringBuilder("<ResultData>");
		for (Map<String, String> b : found) {
			data.append("<MyFlight_Info><MyFlight_Count>").append(Xml.element("Part", b.get("part")))
					.append(Xml.element("My_Pnr", b.get("pnr"))).append(Xml.element("My_Name", b.get("name")))
					.append(Xml.element("My_TktNo", b.get("tkt_no"))).append(Xml.element("My_FlightNo", b.get("flight_no")))
					.append(Xml.element("My_Operated", b.get("operated"))).append(Xml.element("My_Rbd", b.get("rbd")))
					.append(Xml.element("My_Seat", b.get("seat"))).append(Xml.element("My_Fltdt", b.get("fltdt")))
					.append(Xml.element("My_Arrdt", b.get("arrdt"))).append(Xml.element("My_Itinerary", b.get("itinerary")))
					.append(Xml.element("Departure_Terminal", b.get("dep_terminal")))
					.append(Xml.element("Arrival_Terminal", b.get("arr_terminal")))
					.append(Xml.element("My_TktCondition", b.get("tkt_condition"))).append(Xml.element("My_Cabin", b.get("cabin")))
					.append(Xml.element("My_StationInfo", "")).append(Xml.element("My_IfTktFirst", b.get("if_tkt_first")))
					.append(Xml.element("My_Meat", b.get("meal"))).append(Xml.element("My_TktStatus", b.get("tkt_status")))
					.append(Xml.element("My_Mail", b.get("mail"))).append("</MyFlight_Count></MyFlight_Info>");
		}
		data.append("</ResultData>");
		String station = found.get(0).get("itinerary").substring(0, 3);
		for (Map<String, String> branch : _server.table("myflight_branches.tsv")) {
			if (branch.get("station").equals(station)) {
				data.append("<MyContact_Info><MyContact_Info_Count>").append(Xml.element("Branch_Info", branch.get("info")))
						.append(Xml.element("Branch_Adress", branch.get("address"))).append(Xml.element("Branch_Phone", branch.get("phone")))
						.append(Xml.element("Branch_Fax", branch.get("fax")))
						.append(Xml.element("Branch_Booking_Phone", branch.get("booking_phone")))
						.append(Xml.element("Branch_Booking_Fax", branch.get("booking_fax"))).append("</MyContact_Info_Count></MyContact_Info>");
			}
		}
		return reply(data.toString());
	}

	private static String field(BackendServer.Request aRequest, String aName) {
		String value = aRequest.field(aName);
		return value == null ? "" : value.trim();
	}

	private static BackendServer.Reply reply(String aContent) {
		return BackendServer.Reply.xml(Xml.soapResult("GetMyFlightByDevice", Xml.escape("<MyFlight>" + aContent + "</MyFlight>")));
	}
}
