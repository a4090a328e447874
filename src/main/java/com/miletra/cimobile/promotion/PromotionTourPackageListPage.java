/*
 * Lists the tour packages of one tour. onCreateView loads rows from TourPackageTable whose tour_id
 * matches the "tour_id" argument, ordered by package_sort, and sets Custom_adapter only when the
 * query returns a list. The adapter reuses row views through ViewHolder, fills name, fee,
 * effective date and an icon decoded from app storage, and attaches a touch and a click listener
 * to each row's background. Touching swaps between pressed and normal styling. Clicking pushes a
 * PromotionTourPackageDetailPage whose Bundle carries the row's fields. onStart sets the title
 * from "tour_name".
 */
package com.miletra.cimobile.promotion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.app.AppStorage;
import com.zalteno.miletra.apps.R;
import com.zalteno.database.TourPackageTable;
import com.zalteno.model.ValueObject;

import java.io.File;
import java.util.List;

public class PromotionTourPackageListPage extends AppNavigationPage {
    /**
     * Log tag used by the adapter when it logs each row in getView.
     */
    public static String TAG = "AppPromotionsProgrammeList";
    private View v;
    private Custom_adapter adapter;
    /**
     * Rows loaded in onCreateView. The adapter reads this field directly for count, items and
     * clicks, so it must be non-null before the adapter is set.
     */
    private List<ValueObject> tour_package_data;

    private ListView listview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.promotion_tour_package_list, null);

        findviewbyid();
        // The table is closed right after loadAll, and from then on only the returned list is
        // used.
        TourPackageTable table = new TourPackageTable(getActivity());
        // For example, an id of ab'c becomes 'ab''c' inside the WHERE clause.
        String tourId = getArguments().getString("tour_id");
        // escape quotes so the id cannot break out of the SQL literal
        tour_package_data = table.loadAll(
                "WHERE tour_id = '" + (tourId == null ? null : tourId.replace("'", "''"))
                        + "' ORDER BY package_sort ASC");

        table.close();
        // When loadAll returns null no adapter is set, and the list view shows no rows.
        if (tour_package_data != null) {
            adapter = null;
            adapter = new Custom_adapter();
            listview.setAdapter(adapter);
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(getArguments().getString("tour_name"));
    }

    /**
     * Uses the same path rule as the detail page: the package id plus the last segment of the icon
     * path. decodeFile returns null for a missing or undecodable file, which clears the row image.
     */
    private Bitmap getBitmap(String id, String photo) {
        String[] filename = photo.split("/");
        String path = AppStorage.getAppDataRootPath(getActivity())
                + File.separator + "cimobile_tour_package" + File.separator
                + id + File.separator + filename[filename.length - 1];
        return BitmapFactory.decodeFile(path);
    }

    private void findviewbyid() {
        listview = (ListView) v
                .findViewById(R.id.promotions_programme_listview);
    }

    /**
     * Backed by tour_package_data, where position is both the list index and the item id.
     */
    class Custom_adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tour_package_data.size();
        }

        @Override
        public Object getItem(int position) {
            return tour_package_data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            // A new row inflates its layout and caches its child views in a ViewHolder through
            // setTag. A recycled row gets them back with getTag instead of calling findViewById
            // again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.app_promotion_tour_package_list_item, null);

                holder = new ViewHolder();
                holder.background = (LinearLayout) convertView
                        .findViewById(R.id.background);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.line = (ImageView) convertView.findViewById(R.id.line);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.date = (TextView) convertView.findViewById(R.id.date);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ValueObject record = (ValueObject) getItem(position);
            DebugLogger.println(PromotionTourPackageListPage.TAG,
                    "[getView] item: " + record);
            holder.name.setText(record.getString("package_name"));
            StringBuffer tempPrice = new StringBuffer(
                    record.getString("package_fee"));
            holder.price.setText(tempPrice);
            holder.date.setText(record.getString("package_effective"));

            // The else branch clears the image, so a recycled row does not keep the icon of the
            // package it showed before.
            if (record.getString("package_icon") != null)
                holder.img.setImageBitmap(getBitmap(
                        record.getString("package_id"),
                        record.getString("package_icon")));
            else
                holder.img.setImageDrawable(null);

            // Listeners are attached again on every getView because a recycled row may now show
            // another position. The click listener captures the current position.
            setOnTouchListener(holder.background, holder.line, holder.arrow,
                    holder.name, holder.price, holder.date);

            setOnClickListener(holder.background, position);
            return convertView;
        }

        /**
         * At click time, copies seven fields of the row at position into a Bundle under the keys
         * that PromotionTourPackageDetailPage reads. Its photo comes from package_photo, not from
         * the list icon.
         */
        private void setOnClickListener(View bg, final int position) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Callback.onClick_ENTER(v);
                    PromotionTourPackageDetailPage promotion_tour_package_detail = new PromotionTourPackageDetailPage();
                    Bundle b = new Bundle();
                    b.putString("package_id",
                            tour_package_data.get(position).getString(
                                    "package_id"));
                    b.putString("package_name",
                            tour_package_data.get(position).getString(
                                    "package_name"));
                    b.putString("package_fee",
                            tour_package_data.get(position).getString(
                                    "package_fee"));
                    b.putString("package_effective", tour_package_data.get(
                            position).getString("package_effective"));
                    b.putString("package_introduction", tour_package_data.get(
                            position).getString("package_introduction"));
                    b.putString("package_photo",
                            tour_package_data.get(position).getString(
                                    "package_photo"));
                    b.putString("package_link_url", tour_package_data.get(
                        position).getString("package_link_url"));
                    promotion_tour_package_detail.setArguments(b);
                    // The detail page is pushed onto the navigation controller of the enclosing
                    // list page.
                    PromotionTourPackageListPage.this.getNavigationController()
                            .pushPage(promotion_tour_package_detail);
                    Callback.onClick_EXIT(v);
                }
            };
            bg.setOnClickListener(clickListener);
        }

        /**
         * DOWN and MOVE apply the pressed drawables and white text. Any other action, such as UP
         * or CANCEL, restores the normal drawables and colours. Returning false leaves the event
         * unconsumed, so the click listener still fires.
         */
        private void setOnTouchListener(final View bg, final View line,
                final View arrow, final TextView name, final TextView price,
                final TextView date) {
            View.OnTouchListener touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == android.view.MotionEvent.ACTION_DOWN
                            || event.getAction() == android.view.MotionEvent.ACTION_MOVE) {
                        bg.setBackgroundResource(R.drawable.re_bar01_2);
                        line.setBackgroundResource(R.drawable.re_buttonline_02);
                        arrow.setBackgroundResource(R.drawable.re_arrow_02);
                        name.setTextColor(Color.parseColor("#FFFFFF"));
                        price.setTextColor(Color.parseColor("#FFFFFF"));
                        date.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        bg.setBackgroundResource(R.drawable.re_bar01_1);
                        line.setBackgroundResource(R.drawable.re_buttonline_01);
                        arrow.setBackgroundResource(R.drawable.re_arrow_01);
                        name.setTextColor(Color.parseColor("#232323"));
                        price.setTextColor(Color.parseColor("#3A3A3A"));
                        date.setTextColor(Color.parseColor("#5E5E5E"));
                    }
                    return false;
                }
            };
            bg.setOnTouchListener(touchListener);
        }

        /**
         * Holds one row's child views and is stored as that row's tag.
         */
        class ViewHolder {
            LinearLayout background;
            ImageView img, line;
            ImageView arrow;
            TextView name, price, date;
        }

    }
}
