/*
 * Part of the back-end stand-in (see BackendServer): the frequent-flyer member SOAP service (wsvDfps.asmx) that
 * com.miletra.cimobile.service.MemberService calls: login, mileage, card-number and password inquiries, applying for
 * a password and applying for membership, answered from the shared MemberTable. Each answer is the .asmx shape
 * <OpResponse><OpResult>escaped inner document</OpResult></OpResponse>, the inner document's root holding ReturnCode
 * ("000" for success), ReturnDesc and the op's Return* fields.
 */
package backend;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

class MemberDfps implements BackendServer.Service {

	private final BackendServer _server;

	MemberDfps(BackendServer server) {
		_server = server;
	}

	@Override
	public String path() {
		return "/DfpsMbWS/wsvDfps.asmx";
	}

	@Override
	public BackendServer.Reply handle(BackendServer.Request request) throws IOException {
		MemberTable table = MemberTable.of(_server);
		String op = request.operation();
		Map<String, String> fields = new LinkedHashMap<>();
		String code;
		switch (op) {
		case "CheckLoginStatus": {
			Map<String, String> member = table.byCard(request.field("inDfpCardNo"));
			if (member == null) {
				code = "101";
			} else if (!member.get("password").equals(request.field("inDfpPwd"))) {
				code = "102";
			} else {
				code = "000";
				fields.put("ReturnFlag", table.login(member));
			}
			break;
		}
		case "InquiryMileage": {
			Map<String, String> member = table.byCard(request.field("inDfpCardNo"));
			if (member == null) {
				code = "101";
			} else if (!table.isLoggedIn(member.get("card_no"), request.field("inCxyz"))) {
				code = "103";
			} else {
				code = "000";
				fields.put("ReturnShowName", showName(member, request.field("inCultureInfo")));
				fields.put("ReturnCardno", member.get("card_no"));
				fields.put("ReturnCardtype", member.get("card_type"));
				fields.put("ReturnExpire", member.get("expire_date"));
				fields.put("ReturnMileage", member.get("mileage"));
			}
			break;
		}
		case "InquiryCardNo": {
			Map<String, String> member = table.byName(request.field("inFirstName"), request.field("inLastName"), request.field("inBirthDate"));
			code = member == null ? "104" : "000";
			if (member != null) {
				fields.put("ReturnEmail", member.get("email"));
			}
			break;
		}
		case "InquiryPassword":
		case "ApplyPassword": {
			Map<String, String> member = table.byCardAndName(request.field("inDfpCardNo"), request.field("inFirstName"),
					request.field("inLastName"), request.field("inBirthDate"));
			code = member == null ? "105" : "000";
			if (member != null) {
				fields.put("ReturnEmail", member.get("email"));
			}
			break;
		}
		case "ApplyDfps":
			code = apply(table, request, fields);
			break;
		default:
			return new BackendServer.Reply(500, "text/xml; charset=utf-8",
					Xml.soap("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + Xml.escape("unknown operation " + op)
							+ "</faultstring></soap:Fault>").getBytes("UTF-8"));
		}
		return BackendServer.Reply.xml(answer(table, op, code, fields));
	}

	private String apply(MemberTable table, BackendServer.Request request, Map<String, String> fields) {
		Map<String, String> member = new LinkedHashMap<>();
		member.put("salutation", MemberTable.trim(request.field("inSurName")));
		member.put("nation_code", MemberTable.trim(request.field("inNationCode")));
		member.put("first_name", MemberTable.trim(request.field("inFirstName")).toUpperCase());
		member.put("last_name", MemberTable.trim(request.field("inLastName")).toUpperCase());
		member.put("chin_name", MemberTable.trim(request.field("inChinName")));
		member.put("birth_date", MemberTable.trim(request.field("inBirthDate")));
		member.put("id_no", MemberTable.trim(request.field("inIdNum")));
		member.put("passport_no", MemberTable.trim(request.field("inPassport")));
		member.put("email", MemberTable.trim(request.field("inEmail")));
		member.put("rcv_email", MemberTable.trim(request.field("inRcvEmail")));
		member.put("country_code", MemberTable.trim(request.field("inCountryCode")));
		member.put("cell_city", MemberTable.trim(request.field("inCellCity")));
		member.put("cell_num", MemberTable.trim(request.field("inCellNum")));
		member.put("rcv_sms", MemberTable.trim(request.field("inRcvSMS")));
		member.put("password", MemberTable.trim(request.field("inDfpPwd")));
		for (String required : new String[] { "salutation", "nation_code", "first_name", "last_name", "birth_date", "email", "country_code", "cell_num" }) {
			if (member.get(required).isEmpty()) {
				return "109";
			}
		}
		if (MemberTable.age(member.get("birth_date")) < 12) {
			return "110";
		}
		if (!MemberTable.isValidPassword(member.get("password"))) {
			return "107";
		}
		synchronized (table) {
			if (table.byName(member.get("first_name"), member.get("last_name"), member.get("birth_date")) != null) {
				return "108";
			}
			fields.put("ReturnCardno", table.add(member).get("card_no"));
		}
		return "000";
	}

	/** The name shown on the mileage page: the Chinese name for Chinese and Japanese, else title and English name. */
	private static String showName(Map<String, String> member, String culture) {
		String chin_name = member.getOrDefault("chin_name", "");
		if (!chin_name.isEmpty() && culture != null && (culture.startsWith("zh") || culture.startsWith("ja"))) {
			return chin_name;
		}
		return member.get("salutation") + " " + member.get("first_name") + " " + member.get("last_name");
	}

	/** The SOAP answer of an op: the inner document (ReturnCode, ReturnDesc, then the fields), escaped in OpResult. */
	static String answer(MemberTable table, String op, String code, Map<String, String> fields) {
		StringBuilder inner = new StringBuilder("<Root>");
		inner.append(Xml.element("ReturnCode", code));
		inner.append(Xml.element("ReturnDesc", table.description(code)));
		for (Map.Entry<String, String> field : fields.entrySet()) {
			inner.append(Xml.element(field.getKey(), field.getValue()));
		}
		inner.append("</Root>");
		return Xml.soapResult(op, Xml.escape(inner.toString()));
	}
}
