/*
 * Builds the promotion portal: an advertising image at the top and one button for each service
 * category of the 'CIPRM' service type. onCreateView loads the 'AD' news row of category CIPRM100
 * and decodes its picture from app storage. It then loads the service type row to get its
 * service_id and lists that type's categories sorted by category_sort. Each category's button
 * opens either the news list or the tour category page, passing the category code and name.
 * onStart titles the page with the service name loaded in onCreateView, so onCreateView must run
 * first.
 */
package com.miletra.cimobile.promotion;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.app.AppStorage;
import com.zalteno.miletra.apps.R;
import com.zalteno.database.NewsTable;
import com.zalteno.database.ServiceCategoryTable;
import com.zalteno.database.ServiceTypeTable;
import com.zalteno.model.ValueObject;

import java.io.File;
import java.util.List;

public class PromotionPortalPage extends AppNavigationPage {
	
	private View v;
	private LinearLayout promotions_offers_button_layout;
	private TextView[] tv_title;
	private ContentValues service_type_data, news_data;
	private List<ValueObject> service_category_data;
	private ImageView iv_ad;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.promotion_portal, null);
		findviewbyid();
		
		NewsTable table = new NewsTable(getActivity());		
		news_data = table.load("WHERE category_code = 'CIPRM100' AND news_content = 'AD'" );
		table.close();
		
		// The image is set only when a row was found and it has columns.
		if (news_data!=null && news_data.size()>0)
		{	Bitmap image = getBitmap(news_data.getAsString("news_id"), news_data.getAsString("news_picture"));
			iv_ad.setImageBitmap(image);
		}
		
		ServiceTypeTable service_type_table = new ServiceTypeTable(getActivity());
		// The lines below and onStart read this row without a null check, so the page expects a
		// 'CIPRM' service type row to exist.
		service_type_data = service_type_table.load("WHERE service_code = 'CIPRM'");
		service_type_table.close();
		
		ServiceCategoryTable service_category_table = new ServiceCategoryTable(getActivity());
		// String.valueOf plus sqlEscapeString quotes the id, so a missing value becomes the quoted
		// text "null".
		service_category_data = service_category_table.loadAll("WHERE service_id = "+DatabaseUtils.sqlEscapeString(String.valueOf(service_type_data.getAsString("service_id")))+
															" ORDER BY category_sort ASC");
		service_category_table.close();
		
		if (service_category_data != null) {
			// Both arrays are sized to the category count, so index i always refers to category i.
			View[] item_view = new View[service_category_data.size()];
			tv_title = new TextView[service_category_data.size()];
			
			for(int i = 0; i < service_category_data.size(); i ++) {
				item_view[i] = LayoutInflater.from(getActivity()).inflate(R.layout.promotion_item, null);
				tv_title[i] = (TextView) item_view[i].findViewById(R.id.text);
				// The item was inflated without a parent, so full-width and wrap-content height
				// parameters are set before it is added.
				android.view.ViewGroup.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
				item_view[i].setLayoutParams(params);
				
				tv_title[i].setText(service_category_data.get(i).getString("category_name"));
				// The destination is fixed when the button is built, from that category's memo.
				tv_title[i].setOnClickListener(getOnClickListener(service_category_data.get(i)));
				
				promotions_offers_button_layout.addView(item_view[i]);
			}		
		}
		
		return v;
	}
	
	// Categories with a memo open the tour category page, others open the news list
	private View.OnClickListener getOnClickListener(final ValueObject valueObject) {
		View.OnClickListener onClickListener = null;
		String category_memo = valueObject.getString("category_memo");
		// A memo that is null, empty or only spaces counts as absent, so a memo of "  " trims to
		// length 0 and leads to the news list.
		if(category_memo == null || category_memo.trim().length() == 0) {
			onClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Callback.onClick_ENTER(v);
					PromotionNewsListPage exclusiveMileage = new PromotionNewsListPage();
					Bundle  bundle = new Bundle();
					// Both branches pass the same two keys: the next page uses category_code in
					// its query and category_name as its title.
					bundle.putString("category_code", valueObject.getString("category_code"));
					bundle.putString("category_name", valueObject.getString("category_name"));
					exclusiveMileage.setArguments(bundle);
					getNavigationController().pushPage(exclusiveMileage);
					Callback.onClick_EXIT(v);
				}
			};
		} else {
			onClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Callback.onClick_ENTER(v);
					PromotionTourCategoryPage programme = new PromotionTourCategoryPage();
					Bundle bundle = new Bundle();
					bundle.putString("category_code", valueObject.getString("category_code"));
					bundle.putString("category_name", valueObject.getString("category_name"));
					programme.setArguments(bundle);
					getNavigationController().pushPage(programme);
					Callback.onClick_EXIT(v);
				}
			};
		}
		return onClickListener;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		setTitle(service_type_data.getAsString("service_name"));
	}
	
	private void findviewbyid() {
		promotions_offers_button_layout = (LinearLayout) v.findViewById(R.id.promotions_offers_button_layout);
		iv_ad = (ImageView) v.findViewById(R.id.promotion_portal_image);
	}
	
	/**
	 * Uses only the last segment of the stored picture path, looked up under the app data root in
	 * cimobile_news and then the news id. An id of 7 with picture "a/b/ad.png" gives
	 * root/cimobile_news/7/ad.png. A name without "/" is used whole.
	 */
	private Bitmap getBitmap(String news_id, String image_name) {
		
		String[] arr = image_name.split("/");
		String path = AppStorage.getAppDataRootPath(getActivity())+ File.separator+"cimobile_news"+File.separator
				+news_id + File.separator + arr[arr.length-1];
		return BitmapFactory.decodeFile(path);
	}
}
