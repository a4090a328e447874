/*
 * Lets the user choose how many adults and children travel, with one row for each built from the
 * same item layout and added to a list container. onCreateView reads both counts from the shared
 * booking data. The two row builders bind plus and minus buttons that change the local counts and
 * their labels. Only the title bar item writes the counts back and pops the page, so leaving any
 * other way keeps the booking data as it was.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;

public class PageBookingSelectPassenger extends PageBooking implements View.OnClickListener
{
	/**
	 * Working copies of the passenger counts, overwritten from the booking data each time the view
	 * is built.
	 */
	int _adult_count = 1;
	int _child_count = 0;
	/**
	 * Upper limit on adults plus children together, checked by both plus buttons.
	 */
	int _total = 4;
	private LinearLayout _list=null;
	/**
	 * Commits both counts to the booking data before popping, so the previous page sees them;
	 * aItemId is not compared, so whichever title bar item fires commits.
	 */
	@Override
	protected void onTitlebarRightItemClicked(String aItemId)
	{
		super.onTitlebarRightItemClicked(aItemId);
		getDataInstance().setAdultCount(_adult_count);
		getDataInstance().setChildCount(_child_count);
		getNavigationController().popPage();
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		AppBarButtonItem right_item = new AppBarButtonItem();
		right_item.id = "next";
		right_item.textStringId = R.string.next;
		setTitlebarRightItem(right_item);
		
		setTitle(R.string.mobile_booking);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.app_booking_select_passenger, container, false);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.mobile_booking));
		_adult_count = getDataInstance().getAdultCount();
		_child_count = getDataInstance().getChildCount();
		// Row building errors are only printed; the view is still returned, possibly with fewer
		// rows.
		try 
		{
			_list =(LinearLayout) view.findViewById(R.id.list);
			// The adult row is added before the child row, which fixes their order in the list.
			setAdultView();
			setChildView();
		}
		catch (Throwable aThrowable) 
		{
			aThrowable.printStackTrace();
		}
		return view;
	}
	private void setAdultView()
	{
		View view = getActivity().getLayoutInflater().inflate(R.layout.app_booking_select_passenger_item, null);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		icon.setImageResource(R.drawable.booking_icon4);
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(getString(R.string.adult));
		final ImageButton plus = (ImageButton) view.findViewById(R.id.plus);
		final ImageButton minus = (ImageButton) view.findViewById(R.id.minus);
		final TextView count = (TextView) view.findViewById(R.id.count);
		count.setText(String.valueOf(_adult_count));
		
		plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View aView)
			{
				Callback.onClick_ENTER(aView);
				// Example: with 3 adults and 1 child the total is 4, equal to _total, so the press
				// is ignored until a minus lowers it.
				int total = _adult_count + _child_count;
				if(total < _total)
				{
					_adult_count++;
					count.setText(String.valueOf(_adult_count));
				}
				Callback.onClick_EXIT(aView);
			}
		});
		
		
		minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View aView)
			{
				Callback.onClick_ENTER(aView);
				// The minus press stops at one adult; a count loaded below that is left as it is.
				if(_adult_count> 1) 
				{
					_adult_count--;
					count.setText(String.valueOf(_adult_count));
				}
				Callback.onClick_EXIT(aView);
			}
		});
		
		_list.addView(view);
	}
	
	private void setChildView()
	{
		View view = getActivity().getLayoutInflater().inflate(R.layout.app_booking_select_passenger_item, null);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		icon.setImageResource(R.drawable.booking_icon5);
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(getString(R.string.child)+"(2-11)");
		final ImageButton plus = (ImageButton) view.findViewById(R.id.plus);
		final ImageButton minus = (ImageButton) view.findViewById(R.id.minus);
		final TextView count = (TextView) view.findViewById(R.id.count);
		count.setText(String.valueOf(_child_count));
		
		plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View aView) 
			{
				Callback.onClick_ENTER(aView);
				// Same shared limit as the adult plus: a child is added only while adults plus
				// children are below _total.
				int total = _adult_count +_child_count;
				if(total < _total)
				{
					_child_count++;
					count.setText(String.valueOf(_child_count));
				}
				Callback.onClick_EXIT(aView);
			}
		});
		
		
		minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View aView)
			{
				Callback.onClick_ENTER(aView);
				// Children may drop to zero, unlike adults.
				if(_child_count >0)
				{
					_child_count--;
					count.setText(String.valueOf(_child_count));
				}
				Callback.onClick_EXIT(aView);
			}
		});
		_list.addView(view);
	}
	@Override
	public void onRestorePage() {
		
	}
	@Override
	public void onClick(View aView) 
	{
		
	}
	@Override
	public void onRefreshPage() {
		
	}
	@Override
	public void onPageClosed() 
	{
		
	}
}
