/*
 * Shows a booking's fare breakdown and fare rules on one page. Each reload method reads the fare
 * info given through setFareInfoData and the passenger counts and route of the shared ticket
 * instance from getDataInstance. It then formats a string and writes it into a view of the
 * inflated layout. reloadData runs these methods in a fixed order when the view is created, and
 * reloadRule builds a numbered table of rule rows. The tax button pushes a tax page that gets the
 * same ticket instance and fare info. setFareInfoData has to be called before the view is created,
 * or the first reload step throws and reloadData only prints the trace.
 */
package com.zalteno.miletra.apps;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFareInfo;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFareRule;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;

import java.util.Vector;

public class PageBookingPriceInfo extends PageBooking {
	// ==================================================
	// class implementations
	// ==================================================	
	
	// CAOrderTicketFareInfo
	CAOrderTicketFareInfo _fare_info_data = null;
	
	// ==================================================
	// inherited methods
	// ==================================================
	public PageBookingPriceInfo() {
	}
	
	@Override
	public void onRefreshPage() {
	}
	
	@Override
	public void onRestorePage() {
	}

	@Override
	public void onPageClosed() {
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mobile_booking_price_info);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflate layout
		View view = inflater.inflate(R.layout.app_booking_price_info, container, false);
		
		// init onCreate layout
		super.onCreate(savedInstanceState);
		
		// find button for tax info
		Button tax_info_button = (Button)view.findViewById(R.id.tax_info);
		// The listener is attached only when the layout actually holds a tax button, so a layout
		// without one still loads.
		if(tax_info_button != null) {
			tax_info_button.setOnClickListener(_tax_info_listener);
		}
		
		// reload data
		reloadData(view);

		return view;
	}			
	
	// ==================================================
	// inner class
	// ==================================================
	private View.OnClickListener _tax_info_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Callback.onClick_ENTER(v);
			// The tax page gets the same ticket instance and whatever fare info this page holds at
			// click time, so it shows this booking's data.
			PageBookingTaxInfo page_booking_tax_info = new PageBookingTaxInfo();
			page_booking_tax_info.setDataInstance(getDataInstance());
			page_booking_tax_info.setFareInfoData(_fare_info_data);
			getNavigationController().pushPage(page_booking_tax_info);	
			Callback.onClick_EXIT(v);
		}		
	};
	
	// ==================================================
	// private method
	// ==================================================
	/**
	 * / Reload Price data
	 * 
	 * @param aRoot
	 */
	private void reloadPriceInfo(View aRoot) {
		// Builds one entry per passenger type whose count is above zero, with the currency written
		// once at the front. For example, with adults and infants but no children the text is
		// "<currency> <adult fare>(<adult label>)\n<infant fare>(<infant label>)".
		CAOrderTicketInstance ticket_instance = getDataInstance();
		String currency = _fare_info_data.getCurrency();
		
		StringBuilder string_pb = new StringBuilder();
		// String.valueOf writes "null" when the currency is missing, and this prefix keeps the
		// builder non-empty from here on.
		string_pb.append(new StringBuilder(String.valueOf(currency)).append(" ").toString());		
		// A fare object is read only for passenger types that are present, so a type with no
		// passengers never has its fare accessed.
		if(0 < ticket_instance.getAdultCount()) {			
			string_pb.append(String.format("%s(%s)", 
				formatPrice(_fare_info_data.getAdultFare().getValue()), 
				getString(R.string.adult)));
		} // if
		if(0 < ticket_instance.getChildCount()) {
			// The currency prefix means the length is always above zero here, so the child entry
			// always starts on a new line, even when no adult entry precedes it.
			if(0 < string_pb.length()) {
				string_pb.append("\n");
			} // if
			string_pb.append(String.format("%s(%s)", 
				formatPrice(_fare_info_data.getChildFare().getValue()), 
				getString(R.string.child)));
		} // if
		if(0 < ticket_instance.getInfantCount()) {
			if(0 < string_pb.length()) {
				string_pb.append("\n");
			} // if
			string_pb.append(String.format("%s(%s)", 
				formatPrice(_fare_info_data.getInfantFare().getValue()), 
				getString(R.string.infant)));
		} // if
				
		String data = string_pb.toString();
		setTextView(aRoot, R.id.price_info, data);
	}
	
	/**
	 * / Reload Price data
	 * 
	 * @param aRoot
	 */
	private void reloadYq(View aRoot) {
		String currency = _fare_info_data.getCurrency();
		// Shows a single "<currency> <amount>" line. The same shape is used for YR and the
		// subtotal.
		String data = String.format("%s %s", currency, 
			formatPrice(_fare_info_data.getYq()));
		setTextView(aRoot, R.id.yq, data);
	}
	
	/**
	 * / Reload Price data
	 * 
	 * @param aRoot
	 */
	private void reloadYr(View aRoot) {
		String currency = _fare_info_data.getCurrency();
		String data = String.format("%s %s", currency, 
			formatPrice(_fare_info_data.getYr()));
		setTextView(aRoot, R.id.yr, data);
	}
	
	/**
	 * / Reload Price data
	 * 
	 * @param aRoot
	 */
	private void reloadTax(View aRoot) {
		// Has the same layout and conditions as reloadPriceInfo, but shows each passenger type's
		// tax instead of its base fare.
		CAOrderTicketInstance ticket_instance = getDataInstance();
		String currency = _fare_info_data.getCurrency();
		
		StringBuilder string_pb = new StringBuilder();
		string_pb.append(new StringBuilder(String.valueOf(currency)).append(" ").toString());		
		if(0 < ticket_instance.getAdultCount()) {			
			string_pb.append(String.format("%s(%s)", 
				formatPrice(_fare_info_data.getAdultFare().getTax()), 
				getString(R.string.adult)));
		} // if
		if(0 < ticket_instance.getChildCount()) {
			if(0 < string_pb.length()) {
				string_pb.append("\n");
			} // if
			string_pb.append(String.format("%s(%s)", 
				formatPrice(_fare_info_data.getChildFare().getTax()), 
				getString(R.string.child)));
		} // if
		if(0 < ticket_instance.getInfantCount()) {
			if(0 < string_pb.length()) {
				string_pb.append("\n");
			} // if
			string_pb.append(String.format("%s(%s)", 
				formatPrice(_fare_info_data.getInfantFare().getTax()), 
				getString(R.string.infant)));
		} // if
				
		String data = string_pb.toString();
		setTextView(aRoot, R.id.tax, data);
	}
	
	/**
	 * / Reload Price data
	 * 
	 * @param aRoot
	 */
	private void reloadTotalPrice(View aRoot) {
		String currency = _fare_info_data.getCurrency();
		// The subtotal is taken straight from the fare info, not summed from the per-passenger
		// figures shown above.
		String data = String.format("%s %s", currency, 
			formatPrice(_fare_info_data.getSubTotal()));
		setTextView(aRoot, R.id.total_price, data);
	}
	
	/**
	 * / Reload rule
	 * 
	 * @param aRoot
	 */
	private void reloadRule(View aRoot) {
		// Only the first fare rule is shown.
		CAOrderTicketFareRule fare_rule = _fare_info_data.getRule(0);
		String currency = _fare_info_data.getCurrency();
		CAOrderTicketInstance ticket_instance = getDataInstance();
		int child_count = ticket_instance.getChildCount();
		int infan_count = ticket_instance.getInfantCount();
		
		// Entries are added in display order, and each becomes one numbered row in the rule table
		// below.
		Vector< String > rule_array = new Vector< String >();
		
		// 原起站		
		rule_array.add(String.format("%s:%s %s %s /%s", 
			getString(R.string.mobile_booking_price_rule_1),
			ticket_instance.getDepartureAirportCode(),
			getString(R.string.mobile_booking_price_rule_1_1),
			ticket_instance.getArrivalAirportCode(),
			(ticket_instance.getContainsReturn() ? 
				getString(R.string.with_return) : 
					getString(R.string.one_way))));
		
		// 票證期限
		rule_array.add(String.format("%s:\n%s",
			getString(R.string.mobile_booking_price_rule_3),
			fare_rule.getSalePeriod()));
			
		// 票價類別
		rule_array.add(String.format("%s:%s",
			getString(R.string.mobile_booking_price_rule_4),
			fare_rule.getNop()));
			
		// 預約訂機位要求
		rule_array.add(String.format("%s:%s",
			getString(R.string.mobile_booking_price_rule_5),
			fare_rule.getAdvbkgd()));
		
		// 出發期限
		rule_array.add(String.format("%s:\n%s",
			getString(R.string.mobile_booking_price_rule_6),
			fare_rule.getDepPeriod()));
		
		// 出發限制
		String dep_date = fare_rule.getDepLimit(0);
		// A null or blank departure limit is shown as the "other" text rather than left empty.
		if(dep_date == null ||
				dep_date.trim().length() == 0) {
			dep_date = getString(R.string.mobile_booking_reference_other);
		} // if
		rule_array.add(String.format("%s:\n%s",
			getString(R.string.mobile_booking_price_rule_7),
			dep_date));
		
		// 出發星期
		rule_array.add(String.format("%s:\n%s",
			getString(R.string.mobile_booking_price_rule_8),
			fare_rule.getDepDow()));
		
		// 回程限制
		String ret_date = fare_rule.getRetLimit(0);	
		if(ret_date == null || 
				ret_date.trim().length() == 0) {
			ret_date = getString(R.string.mobile_booking_reference_other);
		} // if 		
		rule_array.add(String.format("%s:\n%s",
			getString(R.string.mobile_booking_price_rule_9),
			ret_date));
		
		// 回程星期
		rule_array.add(String.format("%s:\n%s",
			getString(R.string.mobile_booking_price_rule_10),
			fare_rule.getRetDow()));
		
		// 製程最短					
		String min_date = fare_rule.getMinMon();
		// The minimum stay prefers months. When the month value is null, empty or "0" it falls
		// back to days, and to "0" days if that is missing too. For example, months "0" and days
		// "7" give "7 <day label>", while months "3" gives "3 <month label>".
		if(min_date == null || min_date.length() == 0 || min_date.equals("0")) {
			min_date = fare_rule.getMinDate();
			if(min_date == null || min_date.length() == 0) {
				min_date = "0";
			} // if
			min_date = String.format("%s %s", min_date, getString(R.string.day_count));
		} else {
			min_date = String.format("%s %s", min_date, getString(R.string.month));
		} // if
		rule_array.add(String.format("%s:%s",
			getString(R.string.mobile_booking_price_rule_11),
			min_date));
			
		// 製程最長					
		String max_date = fare_rule.getMaxMon();
		// Uses the same month-then-day fallback as the minimum stay above.
		if(max_date == null || max_date.length() == 0 || max_date.equals("0")) {
			max_date = fare_rule.getMaxDate();
			if(max_date == null || max_date.length() == 0) {
				max_date = "0";
			} // if
			max_date = String.format("%s %s", max_date, getString(R.string.day_count));
		} else {
			max_date = String.format("%s %s", max_date, getString(R.string.month));
		} // if
		rule_array.add(String.format("%s:%s",
			getString(R.string.mobile_booking_price_rule_12),
			max_date));
			
		// 出發日期
		rule_array.add(String.format("%s:%s",
			getString(R.string.mobile_booking_price_rule_13),
			fare_rule.getDepDate()));
		
		// 上述不可訂位日期
		rule_array.add(String.format("%s:%s",
			getString(R.string.mobile_booking_price_rule_14),
			fare_rule.getNotAvailableAfter()));
			
		// 訂位艙等
		String book_rbd_value_sign = fare_rule.getBookRbd().getAttribute("Value");
		String book_rbd_value[] = fare_rule.getBookRbd().getValue("").split("/");
		if(2 <= book_rbd_value.length) {
			rule_array.add(String.format("%s:%s", 
				getString(R.string.mobile_booking_price_rule_15),
				new StringBuilder()
					.append(getString(R.string.departure_way))
					.append(":")
					.append(book_rbd_value[0])
					.append(book_rbd_value_sign.charAt(0))
					.append("，")
					.append(getString(R.string.return_way))
					.append(":")
					.append(book_rbd_value[1])
					.append(book_rbd_value_sign.charAt(1))
					.toString()));
		} else {
			// With no "/" there is one class, so the whole sign attribute is appended to it.
			rule_array.add(String.format("%s:%s", 
				getString(R.string.mobile_booking_price_rule_15),
				new StringBuilder()
				.append(book_rbd_value[0])
				.append(book_rbd_value_sign)
				.toString()));
		} // if
		
		// 訂位艙等上/下星等書填寫艙等為中星等書
		if(2 <= book_rbd_value.length) {
			// Repeats the per-leg classes for the second rule, this time without the sign
			// characters.
			rule_array.add(String.format("%s:%s", 
				getString(R.string.mobile_booking_price_rule_16),
				new StringBuilder(getString(R.string.departure_way))
					.append(":")
					.append(book_rbd_value[0])
					.append("，")
					.append(getString(R.string.return_way))
					.append(":")
					.append(book_rbd_value[1])
					.toString()));
		} else {
			rule_array.add(String.format("%s:%s", 
				getString(R.string.mobile_booking_price_rule_16),
				new StringBuilder()
					.append(book_rbd_value[0])
					.append(book_rbd_value_sign)
					.toString()));
		} // if

		// 訂位/出售條件
		rule_array.add(String.format("%s:\n%s",
			getString(R.string.mobile_booking_price_rule_17_1),
			getString(R.string.mobile_booking_price_rule_17_2)));
	
		// 票證改期
		String route_chg = fare_rule.getRouteChg();
		// Only an exact "Y" shows as yes. Null or any other value shows as no.
		if(route_chg != null && route_chg.equals("Y")) {
			route_chg = getString(R.string.mobile_booking_rule_yes); 
		} else {
			route_chg = getString(R.string.mobile_booking_rule_no); 
		} // if
		rule_array.add(String.format("%s:%s",
			getString(R.string.mobile_booking_price_rule_18),
			route_chg));
			
		// 票證轉名
		String endor_chg = fare_rule.getEndorChg();
		if(endor_chg != null && endor_chg.equals("Y")) {
			endor_chg = getString(R.string.mobile_booking_rule_yes); 
		} else {
			endor_chg = getString(R.string.mobile_booking_rule_no); 
		} // if
		rule_array.add(String.format("%s:%s",
			getString(R.string.mobile_booking_price_rule_19),
			endor_chg));
			
		// 票證退票
		String is_refund = fare_rule.getRefund();
		// A refundable fare also shows the currency and the refund amount after the yes text.
		if(is_refund != null && is_refund.equals("Y")) {
			is_refund = String.format("%s %s %s", 
				getString(R.string.mobile_booking_rule_yes), 
				currency,
				fare_rule.getRefundValue()); 
		} else {
			is_refund = getString(R.string.mobile_booking_rule_no); 
		} // if
		rule_array.add(String.format("%s:%s",
			getString(R.string.mobile_booking_price_rule_20),
			is_refund));
		
		// 其他
		rule_array.add(String.format("%s:%s",
			getString(R.string.mobile_booking_price_rule_21),
			fare_rule.getOther()));
			
		// Rows are appended to whatever the table already holds, and nothing is removed first, so
		// this runs once for each view that is created.
		TableLayout rule_view = 
			(TableLayout)aRoot.findViewById(R.id.rule_info);
		int index = 1;
		for(String item_string : rule_array) {
			DebugLogger.println("rule:" + item_string);
			
			TableRow row_view = new TableRow(getActivity());
			// Row ids start at 1001 and follow the visible numbering.
			row_view.setId(index + 1000);
			TextView index_view = new TextView(getActivity());
			index_view.setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT, 
					TableRow.LayoutParams.WRAP_CONTENT));
			index_view.setText(String.format("%d. ", index));
            index_view.setTextColor(Color.BLACK);
			index_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);			
			row_view.addView(index_view);
			TextView content_view = new TextView(getActivity());
			TableRow.LayoutParams content_layout = 
					new TableRow.LayoutParams(
							TableRow.LayoutParams.FILL_PARENT, 
							TableRow.LayoutParams.WRAP_CONTENT);
			// A weight of 1 lets the content column take the width the number column leaves. With
			// single-line mode off, long rule text wraps inside it.
			content_layout.weight = 1.0f;
			content_view.setLayoutParams(content_layout);
			content_view.setText(item_string);
            content_view.setTextColor(Color.BLACK);
			content_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			content_view.setSingleLine(false);
			row_view.addView(content_view);
			rule_view.addView(row_view);
			index = index + 1;		
		} // for
	}
	
	/**
	 * / Reload data
	 * 
	 * @param aRoot
	 */
	private void reloadData(View aRoot) {
		// The steps share one try block, so an exception in one step skips all later steps. Views
		// already filled keep their new text, and the rest keep what the layout gives them.
		try {
			// Reload Price data 
			reloadPriceInfo(aRoot);
			
			// Reload Price data
			reloadYq(aRoot);
			
			// Reload Price data
			reloadYr(aRoot);
			
			// Reload Price data 
			reloadTax(aRoot);
			
			// Reload Price data
			reloadTotalPrice(aRoot);
			
			// Reload rule
			reloadRule(aRoot);
		} catch(Throwable t) {
			t.printStackTrace();
		} // try
	}
	
	// ==================================================
	// public method
	// ==================================================
	/**
	 * / Set % CAOrderTicketFareInfo %
	 * 
	 * @param aFareInfoData
	 */
	public void setFareInfoData(CAOrderTicketFareInfo aFareInfoData) {
		// Only the reference is stored. It takes effect the next time the view is created and
		// reloadData runs.
		_fare_info_data = aFareInfoData;
	}
}
