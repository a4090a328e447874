/*
 * Shows the news items of the current list in a swipeable pager, one item per page. The items come
 * from the static news_data list that PromotionNewsListPage filled before pushing this page.
 * onCreateView inflates one item view per news row up front. The inner adapter binds the title,
 * content and an HTML link into that view when the pager asks for it. onStart then jumps to the
 * tapped position and sets the title, both taken from the arguments the list page passed.
 */
package com.miletra.cimobile.promotion;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalteno.app.AppNavigationPage;
import com.zalteno.miletra.apps.R;

import java.util.ArrayList;
import java.util.List;

public class PromotionNewsDetailPage extends AppNavigationPage {
	
	private View v;
	private ScrollView details_data_list;
	private ViewPager viewpager; 
	private List<View> viewpager_view_arraylist;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout parameters from XML are not applied
		// at this point.
		v = inflater.inflate(R.layout.promotion_news_detail, null);
		findviewbyid();
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		
		// Stretches the scroll view's content to its full height even when the content is shorter.
		details_data_list.setFillViewport(true);
		
		viewpager_view_arraylist = null;
		viewpager_view_arraylist = new ArrayList<View>();
		// The list gets exactly news_data.size() views, so pager positions match news rows index
		// by index. size() is called without a null check.
		for(int i=0; i<PromotionNewsListPage.news_data.size(); i++) {
			this.viewpager_view_arraylist.add(mInflater.inflate(R.layout.promotion_news_detail_item, null));
		}
		Custom_adapter adapter = new Custom_adapter();
		viewpager.setAdapter(adapter);
		
		return v;
	}
	
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
		}
	};

	// Keeps the enclosing scroll view from stealing touches while pressed or moving
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
			switch (paramMotionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	details_data_list.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
            	details_data_list.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            	details_data_list.requestDisallowInterceptTouchEvent(false);
                break;
            }
			// Returns false, so the touched view still handles the event; only the scroll view's
			// interception is switched.
			return false;
		}
	};
	
	/**
	 * Adapter over the prebuilt views, where pager position n uses the view and the news row at
	 * index n.
	 */
	class Custom_adapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewpager_view_arraylist.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough here.
			return arg0 == ((View) arg1);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// A prebuilt view can still be attached from an earlier instantiation. Adding a view
			// that already has a parent throws IllegalStateException, so it is detached first.
			ViewGroup vp=(ViewGroup) viewpager_view_arraylist.get(position).getParent();
			if(vp != null)
				vp.removeView(viewpager_view_arraylist.get(position));
			
			View view = viewpager_view_arraylist.get(position);
			TextView title = (TextView) view.findViewById(R.id.promotions_offers_element_details_data_title);
			TextView info = (TextView) view.findViewById(R.id.promotions_offers_element_details_data_info);
			TextView link = (TextView) view.findViewById(R.id.link);
			// Text is bound again each time the page is instantiated, always from the row at the
			// same index as the view.
			title.setText(PromotionNewsListPage.news_data.get(position).getString("news_title"));
			info.setText(PromotionNewsListPage.news_data.get(position).getString("news_content"));
			
			String news_link = PromotionNewsListPage.news_data.get(position).getString("news_link");
			String news_link_url = PromotionNewsListPage.news_data.get(position).getString("news_link_url");
			
			link.setClickable(true);
			link.setMovementMethod(LinkMovementMethod.getInstance());
			// Builds an anchor from the row: an href of "u" and a label of "L" give <a
			// href='u'>L</a>. LinkMovementMethod makes the span open when tapped.
			String text = "<a href='" + news_link_url + "'>" + news_link + "</a>";
			link.setText(Html.fromHtml(text));
			
			viewpager_view_arraylist.set(position, view);
			
			((ViewPager) container).addView(viewpager_view_arraylist.get(position));
			
			// The returned view is the key that isViewFromObject and destroyItem receive back.
			return viewpager_view_arraylist.get(position);
		}

		/**
		 * The view is only removed from the pager and stays in the list, so a later
		 * instantiateItem can add it again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewpager_view_arraylist.get(position));
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The adapter was set in onCreateView, so the page count is known when the pager jumps
		// here. Each time onStart runs, the pager returns to the position argument set by the list
		// page.
		viewpager.setCurrentItem(getArguments().getInt("position"));
		setTitle(getArguments().getString("category_name"));
	}
	
	private void findviewbyid() {
		details_data_list = (ScrollView) v.findViewById(R.id.promotions_offers_exclusive_details_data_list);
		viewpager = (ViewPager) v.findViewById(R.id.viewPager);
	}
}
