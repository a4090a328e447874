/*
 * Part of the back-end stand-in (see BackendServer): the member mail SOAP service (wsvEmail.asmx) that
 * com.miletra.cimobile.service.MemberService calls after an inquiry: mailing the card number, mailing the password,
 * and setting a new password and mailing it. Each checks the member in the shared MemberTable and the address on
 * record, then keeps the mail in the table's outbox. Answers in the same shape as MemberDfps.
 */
package backend;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

class MemberEmail implements BackendServer.Service {

	private final BackendServer _server;

	MemberEmail(BackendServer server) {
		_server = server;
	}

	@Override
	public String path() {
		return "/DfpsMbWS/wsvEmail.asmx";
	}

	@Override
	public BackendServer.Reply handle(BackendServer.Request request) throws IOException {
		MemberTable table = MemberTable.of(_server);
		String op = request.operation();
		Map<String, String> member;
		String missing;
		switch (op) {
		case "SendCrdQryMail":
			member = table.byName(request.field("inFirstName"), request.field("inLastName"), request.field("inBirthDate"));
			missing = "104";
			break;
		case "SendPwdQryMail":
		case "SendAppPwdMail":
			member = table.byCardAndName(request.field("inDfpCardNo"), request.field("inFirstName"), request.field("inLastName"),
					request.field("inBirthDate"));
			missing = "105";
			break;
		default:
			return new BackendServer.Reply(500, "text/xml; charset=utf-8",
					Xml.soap("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + Xml.escape("unknown operation " + op)
							+ "</faultstring></soap:Fault>").getBytes("UTF-8"));
		}
		String code;
		if (member == null) {
			code = missing;
		} else if (!member.get("email").equalsIgnoreCase(MemberTable.trim(request.field("inEmail")))) {
			code = "106";
		} else if (op.equals("SendAppPwdMail") && !MemberTable.isValidPassword(request.field("inDfpPwd"))) {
			code = "107";
		} else {
			if (op.equals("SendAppPwdMail")) {
				table.setPassword(member, request.field("inDfpPwd"));
			}
			table.send(op, member.get("email"), member.get("card_no"));
			code = "000";
		}
		return BackendServer.Reply.xml(MemberDfps.answer(table, op, code, new LinkedHashMap<>()));
	}
}
