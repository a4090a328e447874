/*
 * Shows the tour categories of one promotion category as a two-column grid of tiles with a photo,
 * an icon and a name, plus that category's advertising image on top. onCreateView reads the tour
 * categories whose tour_code equals the category_code argument, sorted by tour_sort, and the
 * category's 'AD' news row. buildCategory then fills the list container with rows of tiles.
 * Tapping a tile's button pushes the tour package list with that tour's name and id. Images are
 * decoded from files stored under per-item folders in app storage.
 */
package com.miletra.cimobile.promotion;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.app.AppStorage;
import com.zalteno.miletra.apps.R;
import com.zalteno.database.NewsTable;
import com.zalteno.database.TourCategoryTable;
import com.zalteno.model.ValueObject;

import java.io.File;
import java.util.List;

public class PromotionTourCategoryPage extends AppNavigationPage {

	public static final String TAG = "PromotionTourCategoryPage";
	private View v;
	private List<ValueObject> _tour_category_data;
	private ContentValues news_data;
	private ImageView promotion_portal_image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.promotion_tour_category, null);
		findviewbyid();
		TourCategoryTable tour_category_table = new TourCategoryTable(getActivity());
		// The category code argument is escaped and quoted. String.valueOf turns a missing
		// argument into the quoted text "null", which matches no real code.
		_tour_category_data = tour_category_table.loadAll("WHERE tour_code = "+DatabaseUtils.sqlEscapeString(String.valueOf(getArguments().getString("category_code")))+" ORDER BY tour_sort ASC");
		tour_category_table.close();
		
		DebugLogger.println(TAG, getArguments().getString("category_code"));
		
		NewsTable table = new NewsTable(getActivity());		
		news_data = table.load("WHERE category_code = "+DatabaseUtils.sqlEscapeString(String.valueOf(getArguments().getString("category_code")))+" AND news_content = 'AD'");
		table.close();
		
		if (news_data!=null && news_data.size()>0)
		{	String[] arr = news_data.getAsString("news_picture").split("/");
			String path = AppStorage.getAppDataRootPath(getActivity())+ File.separator+"cimobile_news"+File.separator
			+news_data.getAsString("news_id") + File.separator + arr[arr.length-1];
			Bitmap image_path = BitmapFactory.decodeFile(path);
			
			promotion_portal_image.setImageBitmap(image_path);
		}
		ViewGroup mListContainer = (ViewGroup) v.findViewById(R.id.list);
		buildCategory(mListContainer, inflater);
		
		return v;
	}
	
	// Lays out the tour categories two per row
	private void buildCategory(ViewGroup aRoot, LayoutInflater aInflater) {
        if (_tour_category_data != null) {
			int size = _tour_category_data.size();
			LinearLayout rowLayout = null;
			for (int i = 0; i < size; i++) {
				// A new row starts at every even index. With 5 categories, the rows hold indexes
				// 0–1, 2–3 and 4, so the last row has a single tile.
				if ((i == 0) || ((i % 2) == 0)) {
					rowLayout = new LinearLayout(getActivity());
					aRoot.addView(rowLayout);
				}

				// The tile is inflated without a parent, so its layout parameters are set
				// explicitly below.
				View item = aInflater.inflate(R.layout.promotion_tour_category_item, null);
				item.setClickable(true);
				
				ImageView photo = (ImageView) item.findViewById(R.id.photo);
				Bitmap bm = getBitmap(_tour_category_data.get(i).getString("tour_id"), _tour_category_data.get(i).getString("tour_photo"));
				photo.setImageBitmap(bm);
				
				ImageView icon = (ImageView) item.findViewById(R.id.icon);
				Bitmap bmio = getBitmap(_tour_category_data.get(i).getString("tour_id"), _tour_category_data.get(i).getString("tour_icon"));
				icon.setImageBitmap(bmio);
				
				TextView name = (TextView) item.findViewById(R.id.name);
				name.setText(_tour_category_data.get(i).getString("tour_name"));
				
				// A weight of 1.0 on both tiles in a row splits the row's spare width evenly
				// between them.
				android.widget.LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
				item.setLayoutParams(params);
				// Copied into final locals so each listener keeps its own tile's name and id.
				final String tour_name = _tour_category_data.get(i).getString("tour_name");
				final String tour_id = _tour_category_data.get(i).getString("tour_id");
				View.OnClickListener clickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Callback.onClick_ENTER(v);
						Bundle bundle = new Bundle();
						bundle.putString("tour_name", tour_name);
						bundle.putString("tour_id", tour_id);
						PromotionTourPackageListPage programmeList = new PromotionTourPackageListPage();
				    	programmeList.setArguments(bundle);
						getNavigationController().pushPage(programmeList);
						Callback.onClick_EXIT(v);
					}
				};
				
				// The listener is attached to the tile's button child, not to the whole tile.
				item.findViewById(R.id.button).setOnClickListener(clickListener);
				DebugLogger.println(TAG, "[buildCategory] setOnClickListener");
				// rowLayout is never null here, because index 0 always creates the first row.
				rowLayout.addView(item);
			}
        }
	}
	
	/**
	 * Same lookup as for news pictures, but under cimobile_tour_category and then the tour id.
	 * Both the photo and the icon of a tour come from that tour's folder. A tour id of 12 with
	 * "x/p.jpg" gives root/cimobile_tour_category/12/p.jpg.
	 */
	private Bitmap getBitmap(String tour_id, String photo) {
		
		String[] arr = photo.split("/");
		String path = AppStorage.getAppDataRootPath(getActivity())+ File.separator+"cimobile_tour_category"+File.separator
		+tour_id + File.separator + arr[arr.length-1];
		
		return BitmapFactory.decodeFile(path);
	}
	
	/**
	 * Turns the text white while it is pressed or dragged and dark grey on any other action. It
	 * casts the view to TextView, so it only fits text views.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				((TextView)v).setTextColor(Color.parseColor("#FFFFFF"));
			} else {
				((TextView)v).setTextColor(Color.parseColor("#262626"));
			}
			return false;
		}
	};

	
	@Override
	public void onStart() {
		super.onStart();
		
		// The title is the category_name that the portal page passed with the category code.
		setTitle(getArguments().getString("category_name"));
	}
	
	private void findviewbyid() {
		promotion_portal_image = (ImageView) v.findViewById(R.id.promotion_portal_image);
	}
	
}
