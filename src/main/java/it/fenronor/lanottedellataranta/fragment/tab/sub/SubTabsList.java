/*
 * Shows the places held by the parent TabPlaces as a vertical list. The parent owns the place
 * list, the category list and the GPS flag, and this fragment rebuilds a RecyclerView adapter from
 * them. A query of three or more characters asks the parent to filter and then shows the results,
 * while closing the search restores the full list. The filter icon opens a category dialog aimed
 * at this fragment. Pulling down re-checks location sensors and rebuilds the list, and scrolling
 * slides the search card out of view and back.
 */
package it.fenronor.lanottedellataranta.fragment.tab.sub;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.PopulateListPoiAdapter;
import it.fenronor.lanottedellataranta.dialog.CustomDialog;
import it.fenronor.lanottedellataranta.fragment.tab.TabPlaces;
import it.fenronor.lanottedellataranta.manager.FusedLocationManagerSingleton;
import it.fenronor.lanottedellataranta.model.Poi;
import it.fenronor.lanottedellataranta.util.widget.RecyclerViewMagicScroll;

import java.util.ArrayList;
import java.util.List;

/**
 * One click handler serves the filter icon, the search view and the search card, and it tells them
 * apart by view id.
 */
public class SubTabsList extends Fragment implements View.OnClickListener {

	RecyclerView				recyclerView;
	String[]					listCategory;

	TabPlaces					parentFragment;
	private LinearLayoutManager	mLayoutManager;
	private SwipeRefreshLayout	mSwipeToRefreshPois;

	private CardView			mSearchContainer;
	private SearchView			mSearch;
	private ImageView			mImageFilter;
	/**
	 * This decides whether populateList shows mPoiSearch or mPoi.
	 */
	boolean						isSearch		= false;
	private List<Poi>			mPoi			= new ArrayList<Poi>();
	private List<Poi>			mPoiSearch		= new ArrayList<Poi>();
	/**
	 * This is passed to every new adapter and reset to false in onResume.
	 */
	private boolean				mItemActivity	= false;

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sub_tab_list, container, false);

		// The cast throws if this fragment is hosted by anything other than TabPlaces.
		parentFragment = (TabPlaces) getParentFragment();
		mPoi = parentFragment.getPoisList();

        recyclerView = v.findViewById(R.id.lista);
        mImageFilter = v.findViewById(R.id.imageSett);
        mSearchContainer = v.findViewById(R.id.listSearchCard);
        mSearch = v.findViewById(R.id.searchView1);
        mSwipeToRefreshPois=v.findViewById(R.id.swipeToRefreshPois);
        setSwipeToRefresh();

        mImageFilter.setOnClickListener(this);

		// This links the search view to the searchable configuration of the hosting activity.
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		mSearch.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		mSearch.setQueryHint(getActivity().getString(R.string.string_hint_search_list));
        mSearch.setOnSearchClickListener(this);
        mSearchContainer.setOnClickListener(this);

        setSearchQuery();

		mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mLayoutManager.scrollToPosition(0);

		populateList();

		return v;
	}

	@Override public void onResume() {
		super.onResume();

		// Resetting click lock
		mItemActivity = false;

	}

	@Override public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Set swipe to refresh listener. It reloads the poi list.
	 */
	private void setSwipeToRefresh() {
		mSwipeToRefreshPois.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				// check for location settings
				FusedLocationManagerSingleton.getInstance().checkForTheLocationSensors(getActivity());

				// The refresh reads the parent's current list and rebuilds. populateList also
				// stops the spinner.
				mPoi = parentFragment.getPoisList();
				populateList();
			}
		});
	}

	private void setSearchQuery() {

		mSearch.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override public boolean onClose() {
				mImageFilter.setVisibility(View.VISIBLE);
				// mPoiSearch becomes null, and populateList copes with that in its search branch.
				// Returning false lets SearchView go on with its default closing behaviour.
				mPoiSearch = null;
				isSearch = false;
				mPoi = parentFragment.getPoisList();
				populateList();
				return false;
			}
		});

		mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			// Codice per chiudere lista tastiera alla risoluzione della query
			@Override public boolean onQueryTextSubmit(String s) {

				// chiudo la tastiera alla risoluzione della query
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Returning true marks the submit as handled, so SearchView skips its default
                // submit action.
                return true;
            }

			// in questo spazio viene intercettato il momento in cui si modifica
			// la query di ricerca. A questo punto la lista viene costruita con
			// i risultati della query corrente (alla pressione di un carattere)
			@Override public boolean onQueryTextChange(String s) {
				// Only queries of 3 or more characters filter the list. For example, "ta" falls to
				// the else branch and "tar" searches.
				if (s.length() >= 3) {
					// The parent filters first, and the filtered list is read afterwards, so this
					// order must stay.
					parentFragment.onPoiSearchList(s);
					mPoiSearch = parentFragment.populateChildFragmentsWithPois();
					mPoi = mPoiSearch;
					isSearch = true;
					populateList();
				} else {
					isSearch = false;
					mPoi = parentFragment.getPoisList();
					// Below three characters, this fragment does not rebuild the list itself; the
					// parent reapplies the current categories.
					parentFragment.onPoiCategoryList(listCategory);

				}
				// Returning false lets SearchView show suggestions as it does by default.
				return false;
			}
		});

	}

	private void showDialog() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		CustomDialog categoryDialog = new CustomDialog();
		// Setting this fragment as the target lets the dialog deliver the chosen categories back
		// here.
		categoryDialog.setTargetFragment(SubTabsList.this, 0);
		categoryDialog.show(fm, "category_dialog");
	}

	public void populateList() {
		// The search card is dimmed while the adapter is rebuilt and set back to full opacity at
		// the end.
		mSearchContainer.setAlpha(0.5f);
		mPoi = parentFragment.getPoisList();
		listCategory = parentFragment.getListCategory();
		recyclerView.setLayoutManager(mLayoutManager);
		if (isSearch) {
			// controllo se la ricerca ha prodotto risultati
			if (mPoiSearch != null && !mPoiSearch.isEmpty()) {
				// Each call builds a new adapter, so the list reflects the parent's data and the
				// click lock as they are at this moment.
				recyclerView.setAdapter(new PopulateListPoiAdapter(mItemActivity, parentFragment.gpsActiveforList, mPoiSearch, getActivity()));
			} else {
				// A search with no results, or a null one, gives the adapter a null list in place
				// of the stale results.
				recyclerView.setAdapter(new PopulateListPoiAdapter(mItemActivity, parentFragment.gpsActiveforList, null, getActivity()));
			}
		} else {
			recyclerView.setAdapter(new PopulateListPoiAdapter(mItemActivity, parentFragment.gpsActiveforList, mPoi, getActivity()));
		}
        // Every call replaces the scroll listener that an earlier call attached.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerViewMagicScroll() {
            @Override
            public void onHide() {
                // Eight dp are converted to pixels; at density 2.0 that is 16 px. The card then
                // moves up by its height plus 16 px, which takes it past its top margin.
                float pxTopMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics());
                mSearchContainer.animate().translationY(-mSearchContainer.getHeight() - pxTopMargin).setInterpolator(new AccelerateInterpolator(2));
            }
            @Override
            public void onShow() {
                mSearchContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            }
        });

		// Stopping the spinner here ends the pull-to-refresh started in setSwipeToRefresh.
		mSwipeToRefreshPois.setRefreshing(false);
		mSearchContainer.setAlpha(1.0f);
	}

	private void openSearchBar() {
		mImageFilter.setVisibility(View.GONE);
		mSearch.setMaxWidth(16777215);
	}

	@Override public void onClick(View v) {

		if(v.getId() == mImageFilter.getId()) {
			showDialog();
		} else if(v.getId() == mSearch.getId()) {
			openSearchBar();

		} else if(v.getId() == mSearchContainer.getId()) {
			openSearchBar();
			// This also expands the search field and gives it focus, so a tap anywhere on the card
			// opens the search.
			mSearch.setIconified(false);

		}
	}
}
