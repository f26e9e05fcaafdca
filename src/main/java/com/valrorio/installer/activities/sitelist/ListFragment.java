/*
 * Shows one page of sites from the local Realm database, filtered by the page position (all sites,
 * sites in the activity's current zip code, or favorites) and further narrowed by a
 * case-insensitive name search. readRealm is the single place that rebuilds the adapter's list: it
 * runs the query, fills plain row objects, adds "action required" rows on top and shows a no-sites
 * header when nothing matches. Network fetches through SitesNetworkCall run when the database is
 * empty, on pull-to-refresh or when scrolling reaches the bottom, and their callbacks call
 * readRealm again and stop the refresh spinner. MainActivity writes searchString, reads
 * swipeRefresh and calls readRealm directly, and this fragment reads the activity's zipCode.
 * Tapping a row opens DeviceListActivity for that site.
 */
package com.valrorio.installer.activities.sitelist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.devicelist.DeviceListActivity;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.realmobject.SiteListModel;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class ListFragment extends Fragment {
    View rootView;
    Realm realm;
    /**
     * Backing list shared by reference with the adapter; readRealm clears and refills it in place,
     * so the adapter only needs notifyDataSetChanged.
     */
    ArrayList<SiteListDataSet> list;
    ListView listView;
    /**
     * Page index read from the arguments: 0 shows all sites, 1 filters by zip code, 2 filters by
     * favorite, and 2 also routes fetches to the favorites call.
     */
    int position;
    /**
     * Set from MainActivity; null when no search is active, and any non-null value suppresses the
     * action-required rows.
     */
    String searchString;
    SiteListArrayAdapter arrayAdapter;
    /**
     * Becomes true after the first automatic fetch for an empty database, so a fetch that brings
     * back nothing does not start another one each time readRealm runs.
     */
    Boolean upDateList = false;

    TextView headerView;

    public SwipeRefreshLayout swipeRefresh;

    /**
     * Result of the latest readRealm query; the click handler and addActionRequiredView both query
     * within it.
     */
    RealmResults<SiteListModel> queryResults;

    /**
     * Description: Since we can't pass args inside the constructor.
     * because Fragment does not support paramterized constructors so create a newInstance method and Bundle the data for the Fragment as shown below.
     * @param position The position of the page in the pager_content
     * @return SiteList Fragment
     */
    public static ListFragment newInstance(int position) {
        // The position travels in the arguments Bundle so it survives fragment recreation;
        // onCreateView reads it back with getArguments.
        ListFragment f = new ListFragment();
        Bundle b = new Bundle();
        b.putInt("POSITION", position);
        f.setArguments(b);
        return f;
    }

    public ListFragment(){
        // Realm instance used by readRealm and by the scroll listener's count check.
        realm = Realm.getDefaultInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);

        list = new ArrayList<>();
        arrayAdapter = new SiteListArrayAdapter(getContext(), list);
        listView = rootView.findViewById(R.id.listView);

        /* Swipe layout for scrolling */
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);

        listView.setAdapter(arrayAdapter);
        // getArguments is only non-null when the fragment was built through newInstance; the
        // position must be known before readRealm picks its query.
        position = getArguments().getInt("POSITION");

        // Listeners and then the empty-state header are set up before readRealm, because readRealm
        // may add headerView to the list or start the spinner.
        onClickListener();

        /* Empty view */
        emptyView();

        /* Read realm Values */
        readRealm();

        return rootView;
    }

    /**
     * Wires row taps, load-more on reaching the bottom, and pull-to-refresh.
     */
    private void onClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The row only holds a few display fields, so the full site is looked up again by
                // siteId to get notes, favorite flag and the rest; action rows carry their owning
                // site's id, so tapping one opens that site.
                SiteListModel siteListModel = queryResults
                        .where()
                        .equalTo("siteId", list.get(i).getSiteId())
                        .findFirst();

                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                intent.putExtra("SiteId", siteListModel.getSiteId());
                intent.putExtra("SiteName", siteListModel.getName());
                intent.putExtra("SiteNotes", siteListModel.getNotes());
                intent.putExtra("TotalCount", siteListModel.getScannedCount());
                intent.putExtra("IsCompleted", siteListModel.getCompleted());
                intent.putExtra("IsFavorite", siteListModel.getFavorite());
                startActivity(intent);
                new Analytics(getContext()).mixpanelEvent("Site Selected", null);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Only the idle state matters, so a fetch starts once scrolling stops rather than
                // while it moves.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        /* only load more once the bottom of the list is reached */
                        if (listView.canScrollList(2))
                            return;
                        /* check anything is refreshing, skip it */
                        if (swipeRefresh.isRefreshing())
                            return;

                        /* compare the realm data and stored count */
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("SITES_INFO", Context.MODE_PRIVATE);

                        // Stored total from SITES_INFO, defaulting to 0; when it equals the number
                        // of sites already in Realm nothing is left to load, e.g. 120 stored
                        // against 50 local sites starts a fetch, 120 against 120 returns.
                        int totalCount = sharedPreferences.getInt("TOTAL_SITES", 0);
                        int sitesCount = realm.where(SiteListModel.class).findAll().size();

                        if (totalCount == sitesCount)
                            return;

                        // The spinner is turned on here and turned off in getSiteDetails' callback
                        // on success or failure.
                        swipeRefresh.setRefreshing(true);
                        // Load-more passes update false, unlike pull-to-refresh and the
                        // empty-database fetch, which pass true.
                        getSiteDetails(false);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        /* Swipe Refresh helps to refresh the list*/
        swipeRefresh.setEnabled(true);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.themeColor));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The layout shows its own spinner on pull; the fetch callback clears it.
                getSiteDetails(true);
                new Analytics(getContext()).mixpanelEvent("Pull To Refresh Site List", null);
            }
        });
    }

    /**
     * Returns without doing anything when the fragment is not attached to MainActivity, since the
     * zip-code page needs the activity's zipCode.
     */
    public void readRealm(){
        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity == null)
            return;

        // Kept apart from the filtered results so the empty-database case can be told apart from a
        // filter that matches nothing.
        RealmResults<SiteListModel> queryResult = realm.where(SiteListModel.class).findAll();

        RealmResults<SiteListModel> searchResult = queryResult.where().contains("name", searchString, Case.INSENSITIVE).findAll();

        switch(position) {
            case 0:
                // Page 0 applies no filter beyond the name search.
                queryResults = searchResult
                        .where()
                        .findAll();
                break;

            case 1:
                queryResults = searchResult
                        .where()
                        .equalTo("zipCode", mainActivity.zipCode)
                        .findAll();
                break;

            case 2:
                queryResults = searchResult
                        .where()
                        .equalTo("favorite", true)
                        .findAll();
                break;

            default:
                Log.i("SiteList", "invalid position");
                break;
        }
        // The list is rebuilt from scratch on each call, so repeated calls never duplicate rows.
        list.clear();
        if (queryResults.size() > 0) {
            for (SiteListModel siteListModel : queryResults) {
                SiteListDataSet siteListDataSet = new SiteListDataSet();
                siteListDataSet.setSiteId(siteListModel.getSiteId());
                // String concatenation turns each value into display text for the row.
                siteListDataSet.setSiteName("" + siteListModel.getName());
                siteListDataSet.setSiteAddress("" + siteListModel.getAddress());
                siteListDataSet.setCompleted(siteListModel.getCompleted());
                siteListDataSet.setInstalledCount("" + siteListModel.getScannedCount());
                list.add(siteListDataSet);
            }
            // Results exist, so any empty-state header left from an earlier call is taken off.
            if (listView.getHeaderViewsCount() > 0)
                listView.removeHeaderView(headerView);
        } else {
            /* No Results found */
            // First time we don't have the data, so getNetwork calls and get response.
            // If we don't have any records, then we have add the empty view
            if (!upDateList && queryResult.size() == 0) {
                // Automatic first load: only when the whole database is empty and no fetch has
                // been made yet; on success the callback runs readRealm again.
                swipeRefresh.setRefreshing(true);
                upDateList = true;
                getSiteDetails(true);
            } else if (listView.getHeaderViewsCount() == 0) {
                // The header is added as non-selectable, so tapping the empty message does
                // nothing.
                if (list.size() == 0) {
                    /* Empty View */
                    listView.addHeaderView(headerView, null, false);
                } else {
                    listView.removeHeaderView(headerView);
                }
            }
        }
        // Action rows are added after the regular rows so they can be inserted in front of them.
        addActionRequiredView();
        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * Puts one row per site on this page that has hasReplaceDevice set at the front of the list.
     * Each is inserted at index 0, so the first one added, which gets the action-required title,
     * ends up last in the block: sites A then B give B, A(title), then the regular rows.
     */
    private void addActionRequiredView() {
        // Skipped while a search is active.
        if (searchString != null) {
            /* Don't add action item view if any search is expanded */
            return;
        }
        RealmResults<SiteListModel> queryResult = queryResults
                .where()
                .equalTo("hasReplaceDevice", true)
                .findAll();

        if (queryResult.size() == 0)
            return;

        boolean sectionHeader = false;

        for (SiteListModel siteListModel : queryResult) {
            SiteListDataSet siteListDataSet = new SiteListDataSet();
            siteListDataSet.setSiteId(siteListModel.getSiteId());
            // The row's name and address fields carry the replacement message and the owning
            // site's name instead.
            siteListDataSet.setSiteName(siteListModel.getReplaceDeviceCount() + " device requires replacement");
            siteListDataSet.setSiteAddress("Belongs to " + siteListModel.getName());
            siteListDataSet.setInstalledCount("" + siteListModel.getScannedCount());
            siteListDataSet.setActionItem(true);
            if (!sectionHeader) {
                siteListDataSet.setSectionTitle(getString(R.string.action_required));
                sectionHeader = true;
            }
            list.add(0, siteListDataSet);
        }
        // After n action rows the first regular row is at index n, e.g. two action rows put it at
        // index 2, and it gets the sites title.
        list.get(queryResult.size()).setSectionTitle(getString(R.string.sites));
    }

    private void emptyView() {
        /* Header View */
        headerView = new TextView(getContext());
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextColor(getResources().getColor(R.color.themeColor));
        headerView.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        headerView.setTextSize(16);
        headerView.setText(R.string.noSitesFound);
    }

    /**
     * The favorites page always uses the favorites call, and the update flag is ignored for it.
     */
    public void getSiteDetails(boolean update){
        if (position == 2) {
            getFavoritesSites();
            return;
        }
        SitesNetworkCall sitesNetworkCall = new SitesNetworkCall(new SitesNetworkCall.NetworkHandler() {
            @Override
            public void handle(Boolean status) {
                if (status) {
                    readRealm();
                    new Analytics(getContext()).mixpanelEvent("GET Site List Success", null);
                } else {
                    new Analytics(getContext()).mixpanelEvent("GET Site List Failed", null);
                }
                // Runs after either outcome, so the spinner never stays on after a reply.
                swipeRefresh.setRefreshing(false);
            }
        });
        // The null third argument means no search text; MainActivity passes its query in this
        // place.
        sitesNetworkCall.getSiteDetails(getContext(), update, null);
    }

    private void getFavoritesSites() {
        SitesNetworkCall sitesNetworkCall = new SitesNetworkCall(new SitesNetworkCall.NetworkHandler() {
            @Override
            public void handle(Boolean status) {
                if (status) {
                    readRealm();
                    new Analytics(getContext()).mixpanelEvent("GET Favorites Site List Success", null);
                } else {
                    new Analytics(getContext()).mixpanelEvent("GET Favorites Site List Failed", null);
                }
                swipeRefresh.setRefreshing(false);
            }
        });
        sitesNetworkCall.getFavoriteSiteDetails(getContext());
    }

    /**
     * The pager reports page switches here; getView is null before onCreateView, so nothing is
     * read until the view exists. The favorites page also fetches favorites each time it becomes
     * visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && (getView() != null)) {
            /* When fragment is visible read values from Realm */
            readRealm();
            if (position == 2) {
                getFavoritesSites();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads on every resume so changes made to Realm while the fragment was paused are
        // shown.
        readRealm();
    }
}
