/*
 * Part of the back-end stand-in (see BackendServer): the frequent-flyer member table that the member SOAP services
 * (MemberDfps, MemberEmail) share, loaded from stubs/data/member_members.tsv and kept in memory: applying adds a
 * member, setting a password changes one, logins hand out tokens, and the mails sent are kept in an outbox.
 */
package backend;

import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class MemberTable {

	private static final Map<BackendServer, MemberTable> TABLES = new WeakHashMap<>();

	private final List<Map<String, String>> _members;
	private final Map<String, String> _descriptions = new LinkedHashMap<>();
	private final Map<String, String> _logins = new LinkedHashMap<>();
	private final List<Map<String, String>> _outbox = new ArrayList<>();

	private MemberTable(BackendServer server) throws IOException {
		_members = server.table("member_members.tsv");
		for (Map<String, String> row : server.table("member_codes.tsv")) {
			_descriptions.put(row.get("code"), row.get("desc"));
		}
	}

	/** The one member table of this server, loaded on first use. */
	public static synchronized MemberTable of(BackendServer server) throws IOException {
		MemberTable table = TABLES.get(server);
		if (table == null) {
			table = new MemberTable(server);
			TABLES.put(server, table);
		}
		return table;
	}

	public String description(String code) {
		return _descriptions.getOrDefault(code, "");
	}

	public synchronized Map<String, String> byCard(String cardNo) {
		for (Map<String, String> member : _members) {
			if (member.get("card_no").equalsIgnoreCase(trim(cardNo))) {
				return member;
			}
		}
		return null;
	}

	/** The member with this name and birthday (names in any case); null when none. */
	public synchronized Map<String, String> byName(String firstName, String lastName, String birthDate) {
		for (Map<String, String> member : _members) {
			if (member.get("first_name").equalsIgnoreCase(trim(firstName)) && member.get("last_name").equalsIgnoreCase(trim(lastName))
					&& member.get("birth_date").equals(trim(birthDate))) {
				return member;
			}
		}
		return null;
	}

	/** The member with this card, name and birthday; null when any of them differs. */
	public synchronized Map<String, String> byCardAndName(String cardNo, String firstName, String lastName, String birthDate) {
		Map<String, String> member = byName(firstName, lastName, birthDate);
		return member != null && member.get("card_no").equalsIgnoreCase(trim(cardNo)) ? member : null;
	}

	/** A new login token for the member. */
	public synchronized String login(Map<String, String> member) {
		String token = UUID.randomUUID().toString().replace("-", "");
		_logins.put(token, member.get("card_no"));
		return token;
	}

	/** True when the token was handed out at a login of this card. */
	public synchronized boolean isLoggedIn(String cardNo, String token) {
		return token != null && _logins.containsKey(token) && _logins.get(token).equalsIgnoreCase(trim(cardNo));
	}

	/** Adds a member with the next card number, made of the last name's first two letters and seven digits. */
	public synchronized Map<String, String> add(Map<String, String> fields) {
		int next = 1000000;
		for (Map<String, String> member : _members) {
			next = Math.max(next, Integer.parseInt(member.get("card_no").substring(2)) + 1);
		}
		String letters = (fields.get("last_name").replaceAll("[^A-Za-z]", "") + "XX").substring(0, 2).toUpperCase();
		Map<String, String> member = new LinkedHashMap<>(fields);
		member.put("card_no", letters + String.format("%07d", next));
		member.put("card_type", "Classic");
		member.put("expire_date", LocalDate.now().plusYears(2).toString());
		member.put("mileage", "0");
		_members.add(member);
		return member;
	}

	public synchronized void setPassword(Map<String, String> member, String password) {
		member.put("password", password);
	}

	/** Records a mail as sent. */
	public synchronized void send(String kind, String to, String cardNo) {
		Map<String, String> mail = new LinkedHashMap<>();
		mail.put("kind", kind);
		mail.put("to", to);
		mail.put("card_no", cardNo);
		_outbox.add(mail);
	}

	public synchronized List<Map<String, String>> outbox() {
		return new ArrayList<>(_outbox);
	}

	/** 6 to 8 characters, letters and digits only, at least one of each. */
	public static boolean isValidPassword(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,8}") && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
	}

	/** Age in whole years on today's date, or -1 when the date is not yyyy-MM-dd. */
	public static int age(String birthDate) {
		try {
			return Period.between(LocalDate.parse(trim(birthDate)), LocalDate.now()).getYears();
		} catch (DateTimeParseException e) {
			return -1;
		}
	}

	static String trim(String s) {
		return s == null ? "" : s.trim();
	}
}
