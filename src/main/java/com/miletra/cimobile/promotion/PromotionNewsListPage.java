/*
 * Lists the active news items of one promotion category and opens a detail pager at the tapped
 * item. onCreateView queries NewsTable for rows of the category_code argument and excludes 'AD'
 * rows. It keeps only rows whose start date has come and whose expiry date has not. The result
 * goes into the static news_data, which PromotionNewsDetailPage also reads. The inner adapter
 * draws one row per item, hides the bottom image on the last row and changes the row's colours
 * while it is touched.
 */
package com.miletra.cimobile.promotion;

import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.miletra.apps.R;
import com.zalteno.database.NewsTable;
import com.zalteno.model.ValueObject;
import com.zalteno.util.DebugLogger;

import java.util.List;

public class PromotionNewsListPage extends AppNavigationPage {
	
	private static final String TAG = PromotionNewsListPage.class.getSimpleName();
	private View v;
	private ListView listview;
	private Custom_adapter adapter;
	/**
	 * Static so the detail page can index the same rows by position. Each onCreateView replaces
	 * it, so the detail page reads whichever list was loaded last.
	 */
	static List<ValueObject> news_data;
	/**
	 * Row count at load time; getView compares positions against it to find the last row.
	 */
	private int dataSize;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.promotion_news_list, null);
		findviewbyid();
		NewsTable table = new NewsTable(getActivity());
		// The category code is quoted and escaped by sqlEscapeString, and String.valueOf turns a
		// missing argument into the text "null" rather than passing null. A row shows from the day
		// of start_time through the day before expire_time, because its expiry date must be later
		// than today.
		news_data = table.loadAll("WHERE category_code = "+DatabaseUtils.sqlEscapeString(String.valueOf(getArguments().getString("category_code")))+" AND news_content <> 'AD'" +
				" AND date(start_time) <= date('now') AND date(expire_time) > date('now')");
		table.close();
		// When loadAll returns null no adapter is set, so the list stays empty.
		if(news_data !=null)
		{		
			dataSize= news_data.size();
			adapter = null;
			adapter = new Custom_adapter();
			listview.setAdapter(adapter);
		}
		
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitle(getArguments().getString("category_name"));
	}
	
	private void findviewbyid() {
		listview = (ListView) v.findViewById(R.id.promotions_offers_exclusive_listview);
	}
	
	class Custom_adapter extends BaseAdapter {
	
		class ViewHolder {
			RelativeLayout background;
			TextView title;
			ImageView arrow, bottom;
		}
		
		@Override
		public int getCount() {
			return news_data.size();
		}
	
		@Override
		public Object getItem(int position) {
			return news_data.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			// 先判斷此view是否為空，空的話才會建立新的view
			// 有可能為重複利用(因為scroll view的原因，螢幕可見的view會依照scroll移動而移動)
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.app_promotion_news_list_item, null);
				
				// 找出每一個需要被設定的物件
				holder = new ViewHolder();
				holder.background = (RelativeLayout) convertView.findViewById(R.id.background);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				holder.bottom = (ImageView) convertView.findViewById(R.id.bottom);
				
				// 將此holder儲存在view中
				// 這樣能不用每次重複抓取需要被設定的物件
				// 會比較節省性能
				convertView.setTag(holder);
			} else {
				// 將“對裝了”取出設定給新的view
				// 這部份即是“重複利用”，以節省性能
				holder = (ViewHolder) convertView.getTag();
			}
			
			// With 3 rows, dataSize is 3, so only position 2 hides its bottom image. Both branches
			// set the visibility because a recycled view keeps the previous row's state.
			if(position == dataSize-1)
				holder.bottom.setVisibility(View.GONE);
			else
				holder.bottom.setVisibility(View.VISIBLE);
			holder.title.setText(news_data.get(position).getString("news_title"));
			DebugLogger.println(TAG, news_data.get(position).getString("start_time"));
			// Listeners are attached again on every bind because a recycled view's old click
			// listener captured another position.
			setOnTouchListener(holder.background, holder.title, holder.arrow);
			setOnClickListener(holder.background, position);
			
			return convertView;
		}
		
		/**
		 * Pushes a detail page with the tapped position and this list's category name. The detail
		 * page indexes news_data by that position, so it depends on this list's rows still being
		 * in that static field.
		 */
		private void setOnClickListener(View bg, final int position) {
			
			View.OnClickListener clickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Callback.onClick_ENTER(v);
					PromotionNewsDetailPage details = new PromotionNewsDetailPage();
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putString("category_name", getArguments().getString("category_name"));
					details.setArguments(bundle);
					getNavigationController().pushPage(details);
					Callback.onClick_EXIT(v);
				}
			};
			bg.setOnClickListener(clickListener);
		}
		
		/**
		 * Highlights the row with a bar background, the second arrow and black text while it is
		 * pressed or dragged. Any other action, such as up or cancel, restores no background, the
		 * first arrow and white text.
		 */
		private void setOnTouchListener(final View bg, final TextView title, final View arrow) {
			View.OnTouchListener touchListener = new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						bg.setBackgroundResource(R.drawable.promo_bar);
						arrow.setBackgroundResource(R.drawable.promo_arrow_2);
						title.setTextColor(Color.parseColor("#000000"));
					} else {
						bg.setBackgroundResource(0);
						arrow.setBackgroundResource(R.drawable.promo_arrow_1);
						title.setTextColor(Color.parseColor("#FFFFFF"));
					}
					// Returns false so the click listener on the same view still receives the
					// touch sequence.
					return false;
				}
			};
			bg.setOnTouchListener(touchListener);
		}
	}
}
