/*
 * Shows a list of menu categories and, in a child fragment, the dishes of the chosen category or
 * of a search. setData or a category click filters foods by the chosen category's id into
 * currentFoods, and filters the snapshot foodsCopy into currentCategoryFoods. openProductFragment
 * then replaces the child DishManageFragment and hands it those lists with the category name,
 * search state, position, tag and last event. While started, the fragment listens on the event bus
 * for DishCountEvent; events carrying its tag are forwarded to the child, and some types refresh
 * the snapshot and rebuild the child. The tag is written into the arguments by Factory.newInstance
 * and read back in initData.
 */
package com.calnevan.restaurant.user.menu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.ViewIds;
import com.calnevan.restaurant.base.BaseFragment;
import com.calnevan.restaurant.common.EventBusManager;
import com.calnevan.restaurant.common.event.DishCountChangedEvent;
import com.calnevan.restaurant.common.event.DishCountEvent;
import com.calnevan.restaurant.common.log.AppLogger;
import com.calnevan.restaurant.model.ItemCategory;
import com.calnevan.restaurant.model.MenuItem;
import com.calnevan.restaurant.user.menu.adapter.MenuTypeAdapter;
import com.calnevan.restaurant.util.ListUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class MenuAllFragment extends BaseFragment implements OnItemClickListener {
    /**
     * The Factory constructor is private, so this is the only instance and the usual way to create
     * fragments with their tag argument.
     */
    public static final MenuAllFragment.Factory FACTORY = new MenuAllFragment.Factory();
    /**
     * Index of the category last clicked; it starts at 0, event handling filters by it, and it is
     * written into each matching event.
     */
    private int position;
    /**
     * Category chosen through setData; category clicks update position but leave this unchanged.
     */
    private int categoryIndex;
    private boolean isSearching;
    /**
     * The child currently shown; it is replaced on every openProductFragment call, and events are
     * forwarded only to this one.
     */
    private DishManageFragment productFragment;
    /**
     * Last matching event, passed to each new child; type 1009 clears it.
     */
    private DishCountEvent dishEvent;
    // Views already looked up by id
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    private List<ItemCategory> categories = new ArrayList<>();
    private List<MenuItem> foods = new ArrayList<>();
    /**
     * Snapshot taken with ListUtils.copy, so it can differ from foods until it is retaken.
     */
    private List<MenuItem> foodsCopy = new ArrayList<>();
    /**
     * Dishes of the chosen category taken from foods; while searching it is the foods list object
     * itself, not a filtered copy.
     */
    private List<MenuItem> currentFoods = new ArrayList<>();
    private List<MenuItem> currentCategoryFoods = new ArrayList<>();
    private String categoryName = "";
    /**
     * Built on first use with the categories list held at that time; later lists reach it through
     * setNewInstance.
     */
    private final Lazy<MenuTypeAdapter> adapterLazy;
    private String searchText;
    private int fragmentTag;

    public MenuAllFragment() {
        // The adapter reports row clicks back to onItemClick of this fragment.
        adapterLazy = LazyKt.lazy(() -> {
            MenuTypeAdapter menuAdapter = new MenuTypeAdapter(categories);
            menuAdapter.setOnItemClickListener(this);
            return menuAdapter;
        });
        searchText = "";
        // initData also uses -1 when there are no arguments, so events with tag -1 still match.
        fragmentTag = -1;
    }

    private MenuTypeAdapter getAdapter() {
        return adapterLazy.getValue();
    }

    public final String getCategoryName() {
        return categoryName;
    }

    public final List<MenuItem> getCurrentFoods() {
        return currentFoods;
    }

    public final List<MenuItem> getCurrentCategoryFoods() {
        return currentCategoryFoods;
    }

    public final int getCategoryIndex() {
        return categoryIndex;
    }

    public final DishCountEvent getDishEvent() {
        return dishEvent;
    }

    public final int getFragmentTag() {
        return fragmentTag;
    }

    public final int getPosition() {
        return position;
    }

    public final boolean isSearching() {
        return isSearching;
    }

    public final String getSearchText() {
        return searchText;
    }

    /**
     * Each call builds a fresh child and swaps it in, so the child never keeps state from an
     * earlier category or event.
     */
    public final void openProductFragment() {
        try {
            // The child fragment manager is not usable until the fragment is added, for example
            // when setData runs before attachment.
            if (!isAdded()) {
                return;
            }
            AppLogger.instance.log("openProductFragment pos:" + position + " ");
            DishManageFragment fragment = DishManageFragment.Companion.newInstance();
            productFragment = fragment;
            if (fragment != null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, fragment, null);
                // commit only schedules the transaction, so setData below reaches the child before
                // it is attached.
                transaction.commit();
                fragment.setData(getCurrentFoods(), getCurrentCategoryFoods(), getCategoryName(), isSearching(),
                        getSearchText(), getPosition(), getFragmentTag(), getDishEvent());
            }
        } catch (Exception e) {
            AppLogger.instance.log("openProductFragment:" + e + " ");
        }
    }

    /**
     * Requires a non-empty category list and a valid categoryIndex when not searching, since the
     * filters below index it directly. After this call the fields hold copies of the caller's
     * lists, so clearing them in onDestroy leaves the caller's data alone.
     */
    public final void setData(List<ItemCategory> categories, List<MenuItem> foods, int categoryIndex,
            boolean isSearching, int position, String searchText) {
        this.categories = new ArrayList<>(categories);
        this.foods = new ArrayList<>(foods);
        // foodsCopy is refreshed only here and on events 1005/1006. currentCategoryFoods is
        // filtered from this snapshot, while currentFoods is filtered from the foods list.
        this.foodsCopy = ListUtils.copy(foods);
        this.categoryIndex = categoryIndex;
        this.isSearching = isSearching;
        // The adapter receives the same list object held in this.categories.
        getAdapter().setNewInstance(this.categories);
        getAdapter().notifyDataSetChanged();
        AppLogger.instance.log("setData allcurrposition:" + this.categoryIndex);
        // Example: categories [A with id 7, B with id 9], categoryIndex 1 and foods with category
        // ids 7, 9, 9 leave two dishes in currentFoods and the name of B. Objects.equals also
        // matches two null ids.
        if (!isSearching) {
            List<MenuItem> filteredFoods = new ArrayList<>();
            // If foods is empty the loop body never runs, so categories is not indexed at all.
            for (MenuItem item : this.foods) {
                if (Objects.equals(item.getCategoryId(), this.categories.get(getCategoryIndex()).getId())) {
                    filteredFoods.add(item);
                }
            }
            currentFoods = filteredFoods;
            List<MenuItem> filteredCopy = new ArrayList<>();
            for (MenuItem item : this.foodsCopy) {
                if (Objects.equals(item.getCategoryId(), this.categories.get(categoryIndex).getId())) {
                    filteredCopy.add(item);
                }
            }
            currentCategoryFoods = filteredCopy;
            AppLogger.instance.log("restaurant!!.idcurrentFood----:" + currentFoods.size() + " ");
            categoryName = this.categories.get(this.categoryIndex).getI18nName();
        } else {
            this.searchText = searchText;
            currentFoods = this.foods;
        }
        // Before the view exists findCachedViewById returns null and visibility is left as it is.
        updateRecyclerVisibility();
        openProductFragment();
    }

    // The category list is hidden while searching
    public final void updateRecyclerVisibility() {
        if (isSearching) {
            ViewGroup group = (RecyclerView) findCachedViewById(ViewIds.rvMenuType);
            if (group != null) {
                group.setVisibility(View.GONE);
            }
        } else {
            ViewGroup group = (RecyclerView) findCachedViewById(ViewIds.rvMenuType);
            if (group != null) {
                group.setVisibility(View.VISIBLE);
            }
        }
    }

    // A category was clicked: show the foods of that category
    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The adapter's selection and this.position are set from the same index, so the
        // highlighted row and the filtered dishes match.
        getAdapter().setSelectedIndex(position);
        adapter.notifyDataSetChanged();
        List<MenuItem> filteredCopy = new ArrayList<>();
        for (MenuItem item : this.foodsCopy) {
            if (Objects.equals(item.getCategoryId(), categories.get(position).getId())) {
                filteredCopy.add(item);
            }
        }
        currentCategoryFoods = filteredCopy;
        List<MenuItem> filteredFoods = new ArrayList<>();
        for (MenuItem item : this.foods) {
            if (Objects.equals(item.getCategoryId(), categories.get(position).getId())) {
                filteredFoods.add(item);
            }
        }
        currentFoods = filteredFoods;
        AppLogger.instance.log("food.categoryId :" + categories.get(position).getId() + ",.name ---"
                + categories.get(position).getName() + ",,currentFood: " + currentFoods.size() + ","
                + this.foods.size());
        categoryName = categories.get(position).getI18nName();
        this.position = position;
        // Other subscribers learn the new position before the child is rebuilt.
        EventBusManager.getDefault().post(new DishCountChangedEvent(1011, 0, this.position));
        openProductFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once setData has run, these are copies of the caller's lists.
        List<MenuItem> foods = this.foods;
        // In search mode currentFoods is this same list, so it is emptied as well.
        if (foods != null) {
            foods.clear();
        }
        List<ItemCategory> categories = this.categories;
        if (categories != null) {
            categories.clear();
        }
    }

    // Handles dish events addressed to this fragment's tag
    @Subscribe
    public final void onEvent(DishCountEvent dishManagerEvents) {
        try {
            AppLogger logger = AppLogger.instance;
            logger.log("dishManagerEvent MenuAllFragment fragmentTaeventg:" + dishManagerEvents.getFragmentTag()
                    + ",,fragmentTag:" + fragmentTag);
            // Events are received only between onStart and onStop, and only those whose tag
            // matches this fragment's are acted on and get its position.
            if (fragmentTag == dishManagerEvents.getFragmentTag()) {
                // The event object is changed in place, so any subscriber handling it later also
                // sees this position.
                dishManagerEvents.setPosition(position);
                this.dishEvent = dishManagerEvents;
                DishCountEvent event = this.dishEvent;
                logger.log("dishManagerEvent MenuAllFragment:"
                        + (event == null ? null : Integer.valueOf(event.getType())) + ",,position" + position);
                // Null until openProductFragment has created a child; the event is then only
                // stored for the next child.
                DishManageFragment fragment = this.productFragment;
                if (fragment != null) {
                    fragment.updateDishEvent(this.dishEvent, currentFoods, position);
                }
                DishCountEvent currentEvent = this.dishEvent;
                Integer type;
                if (currentEvent == null) {
                    type = null;
                } else {
                    type = currentEvent.getType();
                }
                // For these two types the snapshot is retaken from foods and both lists are
                // refiltered by position, not categoryIndex, before a new child is opened with
                // them.
                if (type != null && (type.intValue() == 1006 || type.intValue() == 1005)) {
                    List<MenuItem> copy = ListUtils.copy(this.foods);
                    foodsCopy = copy;
                    List<MenuItem> filteredCopy = new ArrayList<>();
                    for (MenuItem item : copy) {
                        if (Objects.equals(item.getCategoryId(), categories.get(getPosition()).getId())) {
                            filteredCopy.add(item);
                        }
                    }
                    currentCategoryFoods = filteredCopy;
                    List<MenuItem> filteredFoods = new ArrayList<>();
                    for (MenuItem item : this.foods) {
                        if (Objects.equals(item.getCategoryId(), categories.get(getPosition()).getId())) {
                            filteredFoods.add(item);
                        }
                    }
                    currentFoods = filteredFoods;
                    openProductFragment();
                } else if (type != null && type.intValue() == 1009) {
                    // The current child already received the event above; clearing only keeps the
                    // next child from getting it.
                    this.dishEvent = null;
                }
            }
        } catch (Exception e) {
            // Exceptions are caught so they do not escape event bus delivery.
            e.printStackTrace();
            AppLogger.instance.log("MenuAllFragment onEvent menu:" + e.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so this handler is called only while the fragment is started.
        EventBusManager.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.getDefault().unregister(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        int tag;
        // -1 matches the constructor default; getInt returns 0 when the bundle exists without the
        // key.
        if (arguments == null) {
            tag = -1;
        } else {
            tag = arguments.getInt("currentFragmnt");
        }
        fragmentTag = tag;
        AppLogger.instance.log("initData allcurrposition fragmentTag:" + tag);
        getAdapter().setNewInstance(this.categories);
        // On a fresh fragment foods and foodsCopy are empty, so these loops do nothing and
        // categories is not indexed; after an earlier setData they repeat its filtering with
        // categoryIndex.
        List<MenuItem> filteredFoods = new ArrayList<>();
        for (MenuItem item : this.foods) {
            if (Objects.equals(item.getCategoryId(), this.categories.get(getCategoryIndex()).getId())) {
                filteredFoods.add(item);
            }
        }
        currentFoods = filteredFoods;
        List<MenuItem> filteredCopy = new ArrayList<>();
        for (MenuItem item : this.foodsCopy) {
            if (Objects.equals(item.getCategoryId(), this.categories.get(getCategoryIndex()).getId())) {
                filteredCopy.add(item);
            }
        }
        currentCategoryFoods = filteredCopy;
        List<ItemCategory> categories = this.categories;
        // The name is read only when a category exists, and becomes null if that entry is null.
        if ((categories == null ? 0 : categories.size()) > 0) {
            List<ItemCategory> categoryList = this.categories;
            String name = null;
            if (categoryList != null) {
                ItemCategory category = categoryList.get(categoryIndex);
                if (category != null) {
                    name = category.getI18nName();
                }
            }
            categoryName = name;
        }
        updateRecyclerVisibility();
        openProductFragment();
    }

    @Override
    public void initViews() {
        // The lookup goes through getView, so this needs the fragment's view to exist.
        RecyclerView view = (RecyclerView) findCachedViewById(ViewIds.rvMenuType);
        view.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        view.setAdapter(getAdapter());
    }

    public View findCachedViewById(int id) {
        Map<Integer, View> cache = viewCache;
        View view = cache.get(id);
        // Only hits are cached; a miss returns null and is looked up again next time, so a view
        // added later can still be found.
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy; clearing keeps them from being
        // returned once the view is recreated.
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_all_menu;
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * currentType becomes fragmentTag in initData, which decides which DishCountEvent
         * instances the fragment handles.
         */
        public final MenuAllFragment newInstance(int currentType) {
            MenuAllFragment fragment = new MenuAllFragment();
            Bundle bundle = new Bundle();
            // The key must match the one read in initData.
            bundle.putInt("currentFragmnt", currentType);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
