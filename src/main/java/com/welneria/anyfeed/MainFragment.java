/*
 * Shows one tab of stored pages as a grid of cards. It pages older entries in from the database as
 * the user scrolls to the end, and merges a fresh first batch in at the top whenever the database
 * reports a change. onCreateView reads pos from the arguments. onStart then wires the views,
 * registers the change listener, installs the layout manager and adapter, and loads the first
 * batch. list is shared by fetchData, the refresh merge, the adapter and the click handler.
 * Clicking a card marks its page seen, stores it, and opens its link in a custom tab or an in-app
 * web view.
 */
package com.welneria.anyfeed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welneria.anyfeed.database.Pages;
import com.welneria.anyfeed.database.PagesDataBaseListener;
import com.welneria.anyfeed.database.Site;
import com.welneria.anyfeed.things.ImageDownloader;
import com.welneria.anyfeed.things.ViewHolderClickListener;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements  ViewHolderClickListener {

    /**
     * Tab index from the arguments, used to pick this tab's source from
     * MainActivity.instance.urls. Tab 0 is the all-sources tab: it leaves out hidden sites, shows
     * the first-use prompt and drives the FAB visibility.
     */
    int pos = 0;
    String url = "";
    /**
     * Pages in display order. fetchData appends each further batch after the last element, whose
     * id is the paging cursor, and the refresh merge inserts new pages at the front.
     */
    public List<Pages> list = new ArrayList<>();

    protected RecyclerView mRecyclerView;

    /**
     * Gates the scroll-triggered fetch in onScrolled.
     */
    private boolean loading = true;
    /**
     * Recomputed on every downward scroll event to decide whether the end of the list is showing.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    protected LayoutManagerType mCurrentLayoutManagerType;

    protected RecyclerView.LayoutManager mLayoutManager;
    protected CustomAdapter mAdapter;

    ImageDownloader imageDownloader;

    TextView textView;
    View loadingLayout;

    @Override
    public void onStart() {
        super.onStart();

        Context context = getActivity();

        // These lookups go through getView(), so onStart relies on onCreateView having already
        // returned the inflated layout.
        textView = (TextView) getView().findViewById(R.id.textView2);
        loadingLayout = getView().findViewById(R.id.loading_layout);

        imageDownloader = new ImageDownloader(getActivity());

        // Registers the database-change listener before the first load, so a change arriving later
        // triggers the background refresh.
        updater();

        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        // Replaced at once by the grid manager below. The LinearLayoutManager cast in onScrolled
        // still holds because GridLayoutManager extends LinearLayoutManager.
        mLayoutManager = new LinearLayoutManager(context);
        mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType, context);

        mAdapter = new CustomAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVerticalScrollBarEnabled(true);
        // Tags the list with its tab, e.g. "rt_2" for tab 2.
        mRecyclerView.setTag("rt_" + String.valueOf(pos));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A positive dy means the content moved up, that is, the user scrolled down. dy of
                // 0 falls into the else branch and shows the FAB.
                if (dy > 0) {
                    scrolldown(true);
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                    if (loading) {
                        // Worked case: 10 visible children, first visible position 40, 50 items:
                        // 40 + 10 >= 50, so the next batch is queried. Each further downward
                        // scroll while the end is showing repeats the query.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            fetchData();
                        }
                    }
                } else {
                    scrolldown(false);
                }
            }
        });

        // Initial load: list is empty here, so fetchData passes -1 as the cursor.
        fetchData();

    }

    /**
     * Hides MainActivity's FAB while scrolling down and shows it otherwise, only on tab 0.
     */
    protected void scrolldown(boolean isScrolldown) {
        if (pos == 0) {
            if (isScrolldown)
                MainActivity.instance.fabVisibility(View.GONE, false);
            else
                MainActivity.instance.fabVisibility(View.VISIBLE, false);
        }
    }

    /**
     * On each database change, starts a MyAsyncTask. From Honeycomb on it is sent to the thread
     * pool, because plain execute() runs tasks one at a time on a serial executor there.
     */
    private void updater() {
        PagesDataBaseListener.DataBaseListener listener = new PagesDataBaseListener.DataBaseListener() {
            @Override
            public void onDbChanged() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new MyAsyncTask().execute();
            }
        };

        // Registers the callback with MainActivity's page store, together with this tab's source
        // url.
        MainActivity.instance.pagesDAL.addOnChangedListener(new PagesDataBaseListener(MainActivity.instance.urls.get(pos), listener));
    }

    /**
     * LstUniqueId is -1 for the first batch, and otherwise the id of the last page already held,
     * as passed by fetchData. Tab 0 queries all pages minus hidden sites; every other tab queries
     * only its own source.
     */
    protected List<Pages> getData(String source, int LstUniqueId) {
        if (pos == 0) {
            // The all-sources tab leaves out the sites whose ShowOnAllStories is off.
            List<String> hidden = new ArrayList<>();
            for (Site site : MainActivity.instance.skelet.getSites())
                if (!site.getShowOnAllStories())
                    hidden.add(site.getUrl());
            // With no hidden sites this passes an empty array.
            return MainActivity.instance.pagesDAL.getAllPages(LstUniqueId, hidden.toArray(new String[0]));
        } else
            return MainActivity.instance.pagesDAL.getPageBySource(source, LstUniqueId);
    }

    /**
     * While list is empty, the loading layout replaces the list; once pages arrive the list is
     * shown. On tab 0 with no sites configured, the text is also switched to the prompt to add
     * sites first.
     */
    private void checkEmpty() {
        if (pos == 0) {
            if (MainActivity.instance.skelet.getSites().size() < 1)
                textView.setText(getResources().getString(R.string.first_add_sites));

            if (list.size() < 1) {
                loadingLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                loadingLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (list.size() < 1) {
                loadingLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                loadingLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Runs the query on the calling thread, which is the UI thread for both the onStart and the
     * scroll callers.
     */
    private void fetchData() {
        int LstId = -1;
        try {
            // On an empty list get(-1) throws; the exception is swallowed and LstId stays -1,
            // which requests the first batch.
            LstId = list.get(list.size() - 1).id;
        } catch (Exception e) {
        }

        // Appends without checking ids against pages already held.
        list.addAll(getData(MainActivity.instance.urls.get(pos), LstId));

        checkEmpty();
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Reloads the first page after a database change, merging it into list without dropping the
     * pages already paged in. The query runs in the background; the merge runs on the UI thread,
     * which reads and pages list too.
     */
    class MyAsyncTask extends AsyncTask<String, String, Void> {

        /**
         * Written by doInBackground and read by onPostExecute. It stays null if the query throws;
         * the merge then throws, the exception is caught, and list is left unchanged.
         */
        List<Pages> pagess;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                pagess = getData(MainActivity.instance.urls.get(pos), -1);
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                // Walks the fresh batch from its end. Known ids are replaced in place and unknown
                // ones are inserted at index 0. Trace: pagess [A,B,C], list [B,X]: C is new,
                // giving [C,B,X]; B is replaced in place; A is new, giving [A,C,B,X].
                for (int i = pagess.size() - 1; i > -1; i--) {
                    Boolean find = false;
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).id == pagess.get(i).id) {
                            // Replacing in place keeps the card's position while refreshing fields
                            // such as isSeen.
                            list.set(j, pagess.get(i));
                            find = true;
                            break;
                        }
                    }
                    if (!find)
                        list.add(0, pagess.get(i));
                }
            } catch (Exception e) {
            }
            try {
                checkEmpty();
            } catch (Exception e) {
            }
            try {
                mAdapter.notifyDataSetChanged();
                MainActivity.instance.deleteNotifications();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // If there are no arguments, the call throws and is caught, so pos stays 0 and the tab
        // behaves as the all-sources tab.
        try {
            Bundle b = getArguments();
            pos = b.getInt("pos");
            url = b.getString("url");
        } catch (Exception e) {

        }

        View view = inflater.inflate(R.layout.banner_grid, container, false);

        return view;

    }

    /**
     * Swaps the layout manager while keeping the first completely visible item in view. On the
     * first call from onStart the list has no manager yet, so the position stays 0.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType, Context c) {
        int scrollPosition = 0;
        // Column count comes from resources, so it can differ per screen configuration.
        int SPAN_COUNT = getResources().getInteger(R.integer.span_size);
        if (mRecyclerView.getLayoutManager() != null)
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // Both managers are LinearLayoutManager subclasses, which is what the casts in
                // this method and in onScrolled rely on.
                mLayoutManager = new GridLayoutManager(c, SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(c);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(c);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);

    }

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Caches a card's child views. Every click on the card is forwarded to the given listener,
     * which is the fragment.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView description;
        private final TextView title;
        private final TextView source;
        private final ImageView imageview;
        private final ImageView logo;
        private final View view;
        ViewHolderClickListener listener;

        public ViewHolder(View itemView, final ViewHolderClickListener listener) {
            super(itemView);
            // Define click listener for the ViewHolder's View.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                }
            });
            this.listener = listener;
            title = (TextView) itemView.findViewById(R.id.id_item_book_title);
            description = (TextView) itemView.findViewById(R.id.id_item_book_publisher);
            source = (TextView) itemView.findViewById(R.id.id_item_source);
            imageview = (ImageView) itemView.findViewById(R.id.avatar);
            logo = (ImageView) itemView.findViewById(R.id.logo);
            view = itemView;
        }

        public View getView() {
            return view;
        }

        public TextView getSource() {
            return source;
        }

        public TextView getDescription() {
            return description;
        }

        public ImageView getLogo() {
            return logo;
        }

        public TextView getTitle() {
            return title;
        }

        public ImageView getImageview() {
            return imageview;
        }
    }

    public class CustomAdapter extends RecyclerView.Adapter<ViewHolder> {

        private static final String TAG = "CustomAdapter";


        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_book, viewGroup, false);

            // Passes the fragment as the click listener, so its onClick receives the card view
            // tagged with its position.
            return new ViewHolder(v, MainFragment.this);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            // An image is shown only for a non-null, non-empty URL. Because holders are recycled,
            // each bind sets the visibility both ways.
            Boolean loaded = false;
            if (list.get(position).image != null && !list.get(position).image.equals(""))
                loaded = true;

            if (!loaded) {
                viewHolder.getImageview().setVisibility(View.GONE);
            } else {
                viewHolder.getImageview().setVisibility(View.VISIBLE);
                // Placeholder background stays behind the image while the download is pending.
                viewHolder.getImageview().setBackgroundResource(R.drawable.ic_not_loaded);
                imageDownloader.displayImageImageView(viewHolder.getImageview(), list.get(position).image, null);
            }


            viewHolder.getTitle().setText(list.get(position).title);
            viewHolder.getSource().setText(list.get(position).getDateForDisplay());

            try {
                // A null logo throws here and is caught, leaving the logo view as it was.
                if (!list.get(position).logo.equals(""))
                    imageDownloader.displayImageImageView(viewHolder.getLogo(), list.get(position).logo, null);
                else
                    viewHolder.getLogo().setBackgroundResource(R.drawable.ic_site);
            } catch (Exception e) {

            }

            if (list.get(position).description != null) {
                viewHolder.getDescription().setText(list.get(position).description);
                viewHolder.getDescription().setVisibility(View.VISIBLE);
            } else
                viewHolder.getDescription().setVisibility(View.GONE);

            try {
                // Cards whose page has isSeen "true", which onClick sets, get a grey background;
                // others are white. A null isSeen throws and is caught.
                if (list.get(position).isSeen.equals("true"))
                    ((CardView) viewHolder.getView()).setCardBackgroundColor(Color.parseColor("#eeeeee"));
                else
                    ((CardView) viewHolder.getView()).setCardBackgroundColor(Color.parseColor("#ffffff"));
            } catch (Exception e) {

            }

            // onClick parses this tag back into an index into list.
            viewHolder.getView().setTag(position);

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    @Override
    public void onClick(View view) {

        int pos;
        try {
            // A missing or non-numeric tag ends the click with nothing done.
            pos = Integer.valueOf(view.getTag().toString());
        } catch (Exception e) {
            return;
        }

        try {
            // Marks the page seen and persists it before opening, so the card is drawn grey on the
            // next bind.
            list.get(pos).setisSeen(String.valueOf(true));
            MainActivity.instance.pagesDAL.pagesUpdate(list.get(pos));

            String url = list.get(pos).geturl();

            if (!url.startsWith("https://") && !url.startsWith("http://"))
                url = "http://" + url;

            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            boolean isConected;
            // Counts a connection that is still being set up as connected.
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                isConected = true;
            } else {
                isConected = false;
            }

            // The custom tab is used only when the OpenINBrowser preference is on and a network is
            // up; otherwise the in-app WebActivity opens with the url extra.
            if (MainActivity.instance.sharedPreferences.getBoolean("OpenINBrowser", false) && isConected) {
                Intent intent = new Intent(MainActivity.instance, CopyLinkReceiver.class);
                String menuItemTitle = "Copy link";
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent
                // across clicks. The "Copy link" menu item sends it to CopyLinkReceiver.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.app_color));
                builder.setShowTitle(true);
                builder.setStartAnimations(getActivity(), R.anim.slide_in_right, R.anim.slide_out_right);
                builder.setExitAnimations(getActivity(), R.anim.slide_out_1, R.anim.slide_out_2);
                builder.addMenuItem(menuItemTitle, pendingIntent);
                CustomTabsIntent customTabsIntent = builder.build();

                customTabsIntent.launchUrl(MainActivity.instance, Uri.parse(url));
            } else {
                Intent intent = new Intent(MainActivity.instance, WebActivity.class)
                        .putExtra("url", url);
                MainActivity.instance.startActivity(intent);
                MainActivity.instance.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                // Rebinds the cards so the clicked one shows as seen.
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }
}
