/*
 * Shows the stored stories as a grid of cards and opens the one tapped. onCreateView builds the
 * grid, sets the static instance field and loads the list from PagesDAL. sitesChanged lets any
 * thread request a reload, which it posts to the UI thread. Each card keeps its position as a tag.
 * onClick uses that tag to look up the story in the current list and starts the intent built by
 * storyIntent, which picks the live or the stored mode from the connection state.
 */
package com.welneria.anyfeed.tv;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welneria.anyfeed.R;
import com.welneria.anyfeed.database.Pages;
import com.welneria.anyfeed.database.PagesDAL;
import com.welneria.anyfeed.things.ImageDownloader;
import com.welneria.anyfeed.things.ViewHolderClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The TV screen: every stored story, newest first, as cards. instance is the live fragment;
 * RunService calls sitesChanged() from its background run after every refresh.
 */
public class MainFragment extends Fragment implements ViewHolderClickListener {

    /**
     * Null until the first onCreateView; after that it refers to the fragment that most recently
     * built its view.
     */
    public static MainFragment instance = null;

    /**
     * Each load replaces this list rather than changing it in place. The adapter reads it on every
     * bind and every count, so card positions are indexes into it.
     */
    List<Pages> list = new ArrayList<>();
    RecyclerView recyclerView;
    PagesDAL pagesDAL;
    ImageDownloader imageDownloader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.banner_grid, container, false);
        pagesDAL = new PagesDAL(getActivity());
        imageDownloader = new ImageDownloader(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.span_size)));
        recyclerView.setAdapter(new StoryAdapter());
        // Set after the adapter is attached, so a reload requested through instance finds
        // recyclerView ready.
        instance = this;
        load();
        return view;
    }

    /**
     * Reloads the stories on the UI thread, whatever thread calls it.
     */
    public void sitesChanged() {
        // A RecyclerView adapter must be notified on the UI thread, so the reload is posted there
        // instead of running on the caller's thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    private void load() {
        list = pagesDAL.getAllPages();
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // The tag holds the position set in onBindViewHolder, so the story is taken from the list
        // as of the last load.
        startActivity(storyIntent(getActivity(), list.get((Integer) view.getTag()).geturl()));
    }

    /**
     * Opens WebActivityTV on the story: mode 0, the live page, while a network is connected, else
     * mode 1, the stored copy.
     */
    public static Intent storyIntent(Context context, String url) {
        NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // isConnectedOrConnecting also counts a network that is still coming up, so the live page
        // is chosen in that case too.
        boolean isConected = netInfo != null && netInfo.isConnectedOrConnecting();
        return new Intent(context, WebActivityTV.class).putExtra("url", url).putExtra("mode", isConected ? 0 : 1);
    }

    /**
     * Reuses the phone fragment's ViewHolder and the item_book card layout, and passes this
     * fragment as the click listener.
     */
    class StoryAdapter extends RecyclerView.Adapter<com.welneria.anyfeed.MainFragment.ViewHolder> {

        @Override
        public com.welneria.anyfeed.MainFragment.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_book, viewGroup, false);
            return new com.welneria.anyfeed.MainFragment.ViewHolder(v, MainFragment.this);
        }

        @Override
        public void onBindViewHolder(com.welneria.anyfeed.MainFragment.ViewHolder viewHolder, int position) {
            Pages page = list.get(position);
            // A null or empty image hides the picture. Rows are recycled, so visibility is set in
            // both cases rather than only hidden.
            boolean hasImage = page.image != null && !page.image.equals("");
            viewHolder.getImageview().setVisibility(hasImage ? View.VISIBLE : View.GONE);
            if (hasImage)
                imageDownloader.displayImageImageView(viewHolder.getImageview(), page.image, null);
            viewHolder.getTitle().setText(page.title);
            viewHolder.getSource().setText(page.getDateForDisplay());
            viewHolder.getDescription().setText(page.description);
            // Rewritten on every bind because a recycled view can move to another position;
            // onClick reads it back.
            viewHolder.getView().setTag(position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
