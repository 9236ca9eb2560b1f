/*
 * Shows the saved account list or, when there are no accounts, a two-page swipeable guide with an
 * add button that starts a QR scan. onAttach gets the shared AccM and builds the MainAdapter, and
 * onCreateView inflates and wires the views. onResume registers a receiver for
 * MainAdapter.Broadcast_MainReceive_Action and calls refreshMain, which picks the list or the
 * guide from the list view's count; onPause unregisters that receiver. refreshMain touches views
 * that are looked up in onCreateView, so it depends on the fragment lifecycle running onCreateView
 * before onResume.
 */
package com.bravanex.irukey.lghausys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gigamole.navigationtabbar.ntb.NavigationTabBar;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Locale;

public class ListFragment extends Fragment {

    /**
     * layout_left and layout_right are tap areas that move the guide pager one page back or
     * forward, wrapping at the ends.
     */
    private LinearLayout layout_left;
    private LinearLayout layout_right;
    private Button add_account;
    private LinearLayout layoutList;
    private RelativeLayout layout_vp;
    /**
     * Guide pager shown only when the list is empty; its two pages come from the PagerAdapter
     * built in onCreateView.
     */
    private ViewPager empty_account;
    private NavigationTabBar navigationTabBar;
    private ListView listAccount;
    private MainAdapter adapter;
    private AccM accountManager;

    /**
     * Runs before onCreateView, so the adapter already exists when the list view is bound to it in
     * onCreateView.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        accountManager = AccM.getInstance(context);
        accountManager.refreshInfoList();
        adapter = new MainAdapter(context);
        // This flag only affects ArrayAdapter's own add/remove calls, but the count here comes
        // from AccM, so the refresh paths below still call notifyDataSetChanged themselves.
        adapter.setNotifyOnChange(true);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * The receiver lives only between onResume and onPause, so a broadcast sent while paused is
     * missed; the notify and refreshMain at the end of this method catch up on those changes.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter iFilter = new IntentFilter(MainAdapter.Broadcast_MainReceive_Action);
        // On Android 13 and later the export flag is passed explicitly, and RECEIVER_EXPORTED also
        // accepts this action from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(refreshReceiver, iFilter, Context.RECEIVER_EXPORTED);
        }
        else{
            getContext().registerReceiver(refreshReceiver, iFilter);
        }
        adapter.notifyDataSetChanged();
        refreshMain();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        getContext().unregisterReceiver(refreshReceiver);
    }

    /**
     * Reloads the AccM list before notifying, so the count that refreshMain reads already reflects
     * a deletion sent by a row's delete dialog.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.refreshData();
            adapter.notifyDataSetChanged();
            refreshMain();
        }
    };

    /**
     * Chooses between the list and the guide. Example: after the last account is deleted,
     * listAccount.getCount() returns 0, so the arrows, guide pager, tab bar and add button become
     * visible and the list is hidden. With one or more accounts the reverse applies.
     */
    private void refreshMain() {
        adapter.notifyDataSetChanged();
        if(listAccount.getCount() > 0){
            layout_left.setVisibility(View.GONE);
            layout_right.setVisibility(View.GONE);
            empty_account.setVisibility(View.GONE);
            navigationTabBar.setVisibility(View.GONE);
            add_account.setVisibility(View.GONE);
            layoutList.setVisibility(View.VISIBLE);
            layout_vp.setVisibility(View.GONE);
        }
        else{
            layout_left.setVisibility(View.VISIBLE);
            layout_right.setVisibility(View.VISIBLE);
            empty_account.setVisibility(View.VISIBLE);
            navigationTabBar.setVisibility(View.VISIBLE);
            add_account.setVisibility(View.VISIBLE);
            layoutList.setVisibility(View.GONE);
            layout_vp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the layout, looks up every view that refreshMain toggles, and wires the guide
     * pager, its tab bar, the add button and the account list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        layoutList = view.findViewById(R.id.layout_list);

        empty_account = view.findViewById(R.id.vp_empty_account);
        add_account = view.findViewById(R.id.add_item);
        navigationTabBar = view.findViewById(R.id.pager_ntb);
        layout_vp = view.findViewById(R.id.layout_vp);
        layout_left = view.findViewById(R.id.layout_left);
        layout_right = view.findViewById(R.id.layout_right);

        // Outside a Korean locale the add button text is set to 16sp; with Korean it keeps the
        // size from the layout.
        if(!(Locale.getDefault().getLanguage().equals("ko"))){
            add_account.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        }

        // With two pages this wraps around: page 1 goes to 0 and page 0 goes to 1.
        layout_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(empty_account.getCurrentItem() != 0)
                    empty_account.setCurrentItem(empty_account.getCurrentItem() - 1);
                else
                    empty_account.setCurrentItem(1);
            }
        });

        layout_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirror of the left arrow: page 0 goes to 1 and page 1 wraps back to 0.
                if(empty_account.getCurrentItem() != 1)
                    empty_account.setCurrentItem(empty_account.getCurrentItem() + 1);
                else
                    empty_account.setCurrentItem(0);
            }
        });

        // Fixed two-page adapter; each page's view is also its key object, which is why
        // isViewFromObject compares the view with the object directly and destroyItem removes that
        // same view.
        empty_account.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager)container).removeView((View)object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated with no parent, then attached by container.addView below and returned
                // as the page key.
                View emptyOK = LayoutInflater.from(getContext()).inflate(R.layout.empty_item_text, null, false);
                TextView emptyStep = emptyOK.findViewById(R.id.text_no);
                TextView emptyTitle = emptyOK.findViewById(R.id.text_title);
                TextView emptyDetail = emptyOK.findViewById(R.id.text_line_one);
                // Only positions 0 and 1 occur because getCount returns 2; any other position
                // would keep the texts from the layout.
                switch (position){
                    case 0 :
                        emptyStep.setText("STEP1");
                        emptyTitle.setText(R.string.step1_title);
                        emptyDetail.setText(R.string.step1_detail);
                        break;
                    case 1:
                        emptyStep.setText("STEP2");
                        emptyTitle.setText(R.string.step2_title);
                        emptyDetail.setText(R.string.Step2_detail);
                        break;
                }
                container.addView(emptyOK);
                return emptyOK;
            }


            @Override
            public int getCount() {
                return 2;
            }
        });

        // The integrator is built from the activity, so the scan result goes to the host
        // activity's onActivityResult, not to this fragment; MainActivity routes request code
        // 31337 to the PIN screen.
        add_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegrator appintegrator = new IntentIntegrator(getActivity() );
                appintegrator.setCaptureActivity(ZxingCapture.class);
                appintegrator.setRequestCode(31337);
                appintegrator.setBeepEnabled(true);
                appintegrator.setOrientationLocked(false);
                appintegrator.setPrompt(getString(R.string.scan_description));
                appintegrator.initiateScan();
            }
        });

        // One identical tab model per guide page; setViewPager ties the bar to the pager so the
        // selected dot follows the swiped page, starting at index 0.
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();

        models.add(new NavigationTabBar.Model.Builder(
                getContext().getResources().getDrawable(R.drawable.pass1),
                -1
        ).selectedIcon(getContext().getResources().getDrawable(R.drawable.pass2))
                .build());

        models.add(new NavigationTabBar.Model.Builder(
                getContext().getResources().getDrawable(R.drawable.pass1),
                -1
        ).selectedIcon(getContext().getResources().getDrawable(R.drawable.pass2))
                .build());

        navigationTabBar.setModels(models);
        navigationTabBar.setViewPager(empty_account, 0);



        //XML 가져오기
        listAccount = view.findViewById(R.id.list_account);

        //어댑터 연결
        listAccount.setAdapter(adapter);

        // listAccount is assigned just above, so refreshMain can read its count by the time
        // onResume runs.
        return view;
    }
}
