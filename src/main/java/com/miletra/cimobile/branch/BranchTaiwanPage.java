/*
 * Shows six Taiwan city buttons and, when one is tapped, pushes a BranchOfficePage onto the
 * navigation stack with the tapped city as a "Landmarks" string argument. onCreateView inflates
 * the layout and wires all six buttons to the one shared listener, which picks the argument from
 * the clicked view's id. onStart sets the page title and a right title-bar item. Tapping that item
 * starts BranchForeignPage as a separate activity instead of pushing a page.
 */
package com.miletra.cimobile.branch;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.miletra.apps.R;

public class BranchTaiwanPage extends AppNavigationPage
{
    Button                taipei;
    Button                chungli;
    Button                hsinchu;
    Button                taichung;
    Button                tainan;
    Button                kaohsiung;

    /**
     * All six buttons share this listener. The detail page is created before the switch, so the
     * push below runs for every click. An id outside the six cases pushes a page with no
     * arguments.
     */
    View.OnClickListener _click = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Callback.onClick_ENTER(v);
            BranchOfficePage detail = new BranchOfficePage();
            // Each case builds a fresh Bundle that holds only "Landmarks", set to the lower-case
            // key for that button. For example, a tap on R.id.tainan sends "tainan".
            switch (v.getId())
            {
                case R.id.taipei:
                    Bundle mbundle1 = new Bundle();
                    mbundle1.putString("Landmarks", "taipei");
                    detail.setArguments(mbundle1);
                    break;
                case R.id.chungli:
                    Bundle mbundle2 = new Bundle();
                    mbundle2.putString("Landmarks", "chungli");
                    detail.setArguments(mbundle2);
                    break;
                case R.id.hsinchu:
                    Bundle mbundle3 = new Bundle();
                    mbundle3.putString("Landmarks", "hsinchu");
                    detail.setArguments(mbundle3);
                    break;
                case R.id.taichung:
                    Bundle mbundle4 = new Bundle();
                    mbundle4.putString("Landmarks", "taichung");
                    detail.setArguments(mbundle4);
                    break;
                case R.id.tainan:
                    Bundle mbundle5 = new Bundle();
                    mbundle5.putString("Landmarks", "tainan");
                    detail.setArguments(mbundle5);
                    break;
                case R.id.kaohsiung:
                    Bundle mbundle6 = new Bundle();
                    mbundle6.putString("Landmarks", "kaohsiung");
                    detail.setArguments(mbundle6);
                    break;

            }
            // The push sits after the switch, not inside each case, so each click pushes exactly
            // one page.
            getNavigationController().pushPage(detail);
            Callback.onClick_EXIT(v);
        }
    };

    @Override
    protected void onTitlebarRightItemClicked(String aItemId)
    {
        super.onTitlebarRightItemClicked(aItemId);
        // The item id is not checked, so any right title-bar item opens the foreign branch screen.
        // onStart registers only the one with id "next".
        Intent intent = new Intent(getActivity(), BranchForeignPage.class);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootview = inflater.inflate(R.layout.branch_taiwan, null);

        // The casts assume each id names a Button in branch_taiwan. The button fields are set only
        // once this method has run.
        taipei = (Button) rootview.findViewById(R.id.taipei);
        chungli = (Button) rootview.findViewById(R.id.chungli);
        hsinchu = (Button) rootview.findViewById(R.id.hsinchu);
        taichung = (Button) rootview.findViewById(R.id.taichung);
        tainan = (Button) rootview.findViewById(R.id.tainan);
        kaohsiung = (Button) rootview.findViewById(R.id.kaohsiung);

        taipei.setOnClickListener(_click);
        chungli.setOnClickListener(_click);
        hsinchu.setOnClickListener(_click);
        taichung.setOnClickListener(_click);
        tainan.setOnClickListener(_click);
        kaohsiung.setOnClickListener(_click);

        return rootview;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // This runs in onStart, so the right item and the title are applied again each time the
        // page starts.
        AppBarButtonItem right_item = new AppBarButtonItem();
        right_item.id = "next";
        right_item.textStringId = R.string.page_contact_us_other_button;
        setTitlebarRightItem(right_item);
        setTitle(R.string.page_portal_item_contact_us);
    }
}
