/*
 * Shows one tab of a restaurant's orders, picked by a category status string passed in the
 * fragment arguments, and lets staff accept, print, postpone, mark ready or call about each order.
 * Loads go through a main-thread Handler: each one fetches the restaurant, pushes it into the view
 * model, queries orders by the tab's statuses (or by day for the Done tab), drops unpaid ones,
 * sorts them per tab and submits them to the list adapter. For live tabs a snapshot listener then
 * watches the orders, and any change in count or status schedules another load. Row actions and
 * event-bus actions call OrderRepository or AppSession updates behind a progress dialog, then
 * reload or patch one row. initViews branches on the category that initData reads from the
 * arguments.
 */
package com.calnevan.restaurant.order;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.date.format.DateFormatter;

import com.calnevan.restaurant.MainActivity;
import com.calnevan.restaurant.R;
import com.calnevan.restaurant.base.BaseVmFragment;
import com.calnevan.restaurant.base.FyslApplication;
import com.calnevan.restaurant.common.CommonUtilsKt;
import com.calnevan.restaurant.common.EventBusManager;
import com.calnevan.restaurant.common.ToastExtensionsKt;
import com.calnevan.restaurant.common.OrderUtils;
import com.calnevan.restaurant.common.PlaySound;
import com.calnevan.restaurant.common.StringResources;
import com.calnevan.restaurant.common.UserPreferences;
import com.calnevan.restaurant.common.api.AppSession;
import com.calnevan.restaurant.common.event.OrderActionEvent;
import com.calnevan.restaurant.common.event.OrderNumEvent;
import com.calnevan.restaurant.common.order.OrderHandler;
import com.calnevan.restaurant.model.InvoicesViewModel;
import com.calnevan.restaurant.model.Order;
import com.calnevan.restaurant.model.PostponedAccount;
import com.calnevan.restaurant.model.Restaurant;
import com.calnevan.restaurant.model.RestaurantAddress;
import com.calnevan.restaurant.order.ui.OrderItemActivity;
import com.calnevan.restaurant.order.ui.SelectDatePopupwindow;
import com.calnevan.restaurant.order2.OrderRepository;
import com.calnevan.restaurant.month.Month;
import com.calnevan.restaurant.util.ContextHelper;
import com.calnevan.restaurant.util.Logger;
import com.calnevan.restaurant.weight.LabelsView;
import com.calnevan.restaurant.weight.OrderDelayDialog;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.comparisons.ComparisonsKt;

/**
 * Serves as the adapter's OrderActionListener (the adapter is built with this fragment) and as the
 * change listener for both postpone pickers.
 */
public final class OrderListFragment extends BaseVmFragment<InvoicesViewModel>
        implements OrderActionListener, NumberPicker.OnValueChangeListener {

    /**
     * Shared factory; create(categoryId) stores the category under KEY_CATEGORY_ID in the
     * arguments.
     */
    public static final Factory FACTORY = new Factory();

    /**
     * Argument key read in initData; when it is absent the fragment falls back to the Created
     * status.
     */
    public static final String KEY_CATEGORY_ID = "orderCategoryId";

    /**
     * What-codes for uiHandler. Each send first removes pending messages of the same code, so only
     * one of each kind is ever queued.
     */
    private static final int DELAYED_REFRESH = 1000;
    private static final int ORDER_OBSERVER = 2000;

    /**
     * Time of the last accepted print click; shouldThrottle(1) allows at most one every 5000 ms.
     */
    private long lastRefreshTime;
    /**
     * The current snapshot listener. observeOrders removes it before registering a new one, and
     * onDestroy removes it too.
     */
    private ListenerRegistration ordersListener;
    /**
     * Oldest createdTime among the orders seen so far; 0 means not known yet. observeOrders uses
     * it to pick the listener's start time.
     */
    private long minCreatedTime;
    /**
     * Index of the selected label: 0 today, 1 tomorrow, 2 all or a chosen date. It stays null
     * until a label or a date is set.
     */
    private Integer doneType;
    /**
     * Day shown on the Done tab, in epoch millis; null means the current time.
     */
    private Long selectedTime;
    private View dateContainer;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    /**
     * Order whose custom prepare time is being picked in dateContainer. The confirm button writes
     * the picked minutes into it.
     */
    private Order pendingOrder;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Performance trace created per category in initViews. refreshOrders starts it, and the load
     * and failure callbacks stop it.
     */
    private Trace statusTrace;
    /**
     * Time of the last accepted date-arrow tap; shouldThrottle(0) ignores taps within 500 ms of
     * it.
     */
    private long lastTapTime;
    /**
     * Cache from view id to view, filled by findCachedViewById and emptied in onDestroyView.
     */
    public Map<Integer, View> cachedViews = new LinkedHashMap<>();
    /**
     * Last result of refreshOrders with unpaid orders removed, sorted by pickup time descending.
     * All the tab filters read from it.
     */
    private List<Order> allOrders = Collections.emptyList();
    /**
     * Last result of refreshDoneOrders with unpaid orders removed, newest doneTime first.
     */
    private List<Order> doneOrders = Collections.emptyList();
    /**
     * The adapter is built on first use. Its done flag comes from the category at that moment, so
     * category must be set first; initData does this before initRecyclerView.
     */
    private final Lazy<OrderListAdapter> adapterLazy;
    /**
     * Labels for the Pending tab: today, tomorrow, all. updateLabelCounts rewrites entries 0 and 1
     * with counts and leaves them blank when the count is zero.
     */
    private ArrayList<String> dateLabels;
    private ArrayList<String> doneLabels;
    /**
     * Drives the retry backoff of delay = retryCount * 3000 ms, retrying while it is below 3.
     * Starting from 1, three failures in a row give retries after 3000 and 6000 ms and then stop.
     * After a success resets it to 0, the first retry is sent with no delay.
     */
    private int retryCount;
    /**
     * Tab code set by setSelectedType: 0 pending, 1 created, 2 preparing/shipping setup, 3
     * shipping, 4 done.
     */
    private int selectedType;
    /**
     * The statuses the tab queries and lists, paired with an order type string. getFilteredOrders
     * uses the type string only when it equals ForHere.
     */
    private Pair<Order.OrderStatus[], String> typeFilter;
    private String category;
    /**
     * Times from observeOrders registering the listener to its first error-free callback.
     */
    private Trace prepareTrace;
    /**
     * Main-looper handler. Refreshes and dialog dismissals from network callbacks are posted here,
     * and onDestroy drops all of its messages.
     */
    private final Handler uiHandler;
    /**
     * Orders from the last snapshot (or first load), kept to compare each new snapshot for changes
     * in count or status.
     */
    private ArrayList<Order> displayedOrders;

    public OrderListFragment() {
        adapterLazy = LazyKt.lazy(() -> {
            // Evaluated lazily, so it reflects the category at the time of the first
            // getOrdersAdapter call, not at construction.
            boolean isDone = Objects.equals(getCategory(), Order.OrderStatus.Done.getValue());
            return new OrderListAdapter(this, isDone, false);
        });
        dateLabels = new ArrayList<>(Arrays.asList(
                StringResources.getStringWithArg(R.string.selectToday, ""),
                StringResources.getStringWithArg(R.string.selectTomorry, ""),
                StringResources.getString(R.string.selectAll)));
        doneLabels = new ArrayList<>(Arrays.asList(
                StringResources.getStringWithArg(R.string.selectToday, ""),
                StringResources.getString(R.string.selectAll)));
        retryCount = 1;
        selectedType = 1;
        // Same filter that setSelectedType(1) sets, so a fragment whose initViews matches no
        // category still queries Created orders.
        typeFilter = new Pair<>(new Order.OrderStatus[]{Order.OrderStatus.Created}, Order.OrderType.Takeout.getValue());
        category = Order.OrderStatus.Created.getValue();
        prepareTrace = FirebasePerformance.getInstance().newTrace("status_done");
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                if (what == DELAYED_REFRESH) {
                    // loadStatusOrders sends the Done tab to the by-day query and every other tab
                    // to the by-status query.
                    loadStatusOrders();
                } else if (what == ORDER_OBSERVER) {
                    new Logger().log("ORDER_OBSERVER");
                    // The restaurant id comes from the view model's LiveData. Any null along the
                    // chain passes null, and observeOrders then logs and returns without a
                    // listener.
                    if (ensureViewModel()) {
                        String restaurantId = null;
                        InvoicesViewModel viewModel = getViewModel();
                        if (viewModel != null) {
                            LiveData<Restaurant> data = viewModel.getData();
                            if (data != null) {
                                Restaurant restaurant = data.getValue();
                                if (restaurant != null) {
                                    restaurantId = restaurant.getId();
                                }
                            }
                        }
                        observeOrders(restaurantId);
                    }
                }
            }
        };
        displayedOrders = new ArrayList<>();
    }

    /**
     * Handles the Done tab's result. Orders whose status is in
     * PaymentStatusHolder.getUnpaidStatuses() are dropped. The rest are sorted by doneTime
     * descending; Kotlin compareValues treats null as smaller, so with the arguments reversed,
     * orders without a doneTime go last.
     */
    private void onDoneOrdersLoaded(List<Order> list) {
        new Logger().log("allOrders :" + list.size());
        List<Order> visibleOrders = new ArrayList<>();
        for (Order order : list) {
            if (!PaymentStatusHolder.getUnpaidStatuses().contains(order.getStatus())) {
                visibleOrders.add(order);
            }
        }
        // newest finished orders first
        Collections.sort(visibleOrders,
                (first, second) -> ComparisonsKt.compareValues(second.getDoneTime(), first.getDoneTime()));
        doneOrders = new ArrayList<>(visibleOrders);
        // A success resets the backoff, so the next failure retries at once (0 * 3000 ms).
        retryCount = 0;
        if (statusTrace != null) {
            statusTrace.stop();
        }
        onOrdersUpdated();
        new Logger().log("categoryId :" + category);
        new Logger().log("allOrders 0000:" + list.size() + "\uff0ccurentSelectType\uff1a" + selectedType);
        getOrdersAdapter().submitOrders(doneOrders);
        // Posted to the main thread. The done button is enabled only when the list has at least
        // one order, after refreshDoneOrders disabled it at the start of the load.
        uiHandler.post(() -> {
            dismissProgressDialog();
            Button button = (MaterialButton) findCachedViewById(R.id.bt_done);
            if (button != null) {
                button.setEnabled(!doneOrders.isEmpty());
            }
        });
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The confirm button is disabled for a zero-minute postpone. For example, hour 0 with minute
     * value 1 gives 0 minutes, so the button is off.
     */
    private void updateConfirmButton() {
        ((Button) findCachedViewById(R.id.bt_postpone_confirm)).setEnabled(getPostponeMinutes() > 0);
    }

    /**
     * The plural label is chosen from the raw picker value, not the shown minutes. For the minute
     * picker, value 2 (shown as 5) picks the plural and value 1 (shown as 0) picks the singular.
     */
    private void updatePickerLabel(NumberPicker picker, int oldVal, int newVal) {
        if (picker == hourPicker) {
            ((TextView) findCachedViewById(R.id.tv_hour))
                    .setText(getString(newVal > 1 ? R.string.hours : R.string.hour));
        } else if (picker == minutePicker) {
            ((TextView) findCachedViewById(R.id.tv_minute))
                    .setText(getString(newVal > 1 ? R.string.minutes : R.string.minute));
        }
    }

    /**
     * Same backoff as onOrdersFailed, plus a posted dismissal of the progress dialog that the Done
     * flow can leave open.
     */
    private void onDoneOrdersFailed(Throwable error) {
        uiHandler.post(() -> dismissProgressDialog());
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        AppSession.INSTANCE.getDefault().logError(error);
        if (retryCount < 3) {
            postRefreshDelayed(DELAYED_REFRESH, (long) retryCount * 3000);
        }
        retryCount++;
    }

    /**
     * Postpones by the picked minutes, then fetches the order again to read the server's
     * postponement list. Only that field is copied into the local order, and the row is redrawn
     * with the order as payload. Without a restaurant id it does nothing.
     */
    private void postponeOrder(Order order, long minutes, int position) {
        Restaurant restaurant = AppSession.INSTANCE.getDefault().getRestaurant();
        String restaurantId = restaurant == null ? null : restaurant.getId();
        if (restaurantId == null) {
            return;
        }
        showToast(StringResources.getString(R.string.updateLoading));
        showProgressDialog();
        // flatMap makes the second request run only after the update succeeds. An error in either
        // request goes to the error callback.
        OrderRepository.Companion.updateOrder(restaurantId, order.getId(),
                OrderRepository.UpdateOrderAction.POSTPONED_PREPARED, minutes)
                .flatMap(response -> OrderRepository.Companion.getOrder(restaurantId, order.getId()))
                .subscribe(updated -> {
                    uiHandler.post(() -> dismissProgressDialog());
                    if (updated != null) {
                        showToast(StringResources.getString(R.string.updateSuccessfully));
                        order.setUpdatedExpectedPreparedTime(updated.getUpdatedExpectedPreparedTime());
                        getOrdersAdapter().notifyItemChanged(position, order);
                    } else {
                        showToast(StringResources.getString(R.string.updateFaile));
                    }
                }, error -> {
                    uiHandler.post(() -> dismissProgressDialog());
                    showToast(StringResources.getString(R.string.updateFaile));
                });
    }

    /**
     * Hours are picker values 0..5. Minute value v stands for (v - 1) * 5 minutes. For example,
     * hour 1 with minute value 7 gives 60 + 30 = 90, and the default 0 / 7 gives 30.
     */
    private int getPostponeMinutes() {
        int hour = hourPicker.getValue() * 60;
        // the minute picker shows 0, 5, ... 55 for values 1..12
        return hour + (minutePicker.getValue() * 5 - 5);
    }

    /**
     * Created orders from the whole loaded list, regardless of tab. They feed the main activity's
     * badge count.
     */
    private List<Order> getCreatedOrders() {
        List<Order> list = new ArrayList<>();
        for (Order order : allOrders) {
            if (Objects.equals(order.getStatus(), Order.OrderStatus.Created.getValue())) {
                list.add(order);
            }
        }
        return list;
    }

    /**
     * Keeps allOrders whose status is one of typeFilter's statuses. Every typeFilter assigned in
     * this class carries Takeout, so here the status alone decides.
     */
    private List<Order> getFilteredOrders() {
        List<Order> list = new ArrayList<>();
        for (Order order : allOrders) {
            boolean matches;
            ArrayList<String> statusValues = new ArrayList<>(getTypeFilter().getFirst().length);
            for (Order.OrderStatus status : getTypeFilter().getFirst()) {
                statusValues.add(status.getValue());
            }
            if (Objects.equals(getTypeFilter().getSecond(), Order.OrderType.ForHere.getValue())) {
                matches = statusValues.contains(order.getStatus())
                        && Objects.equals(getTypeFilter().getSecond(), order.getType());
            } else {
                matches = statusValues.contains(order.getStatus());
            }
            if (matches) {
                list.add(order);
            }
        }
        return list;
    }

    /**
     * Accepting starts with a network check and stops the parent's alert sound. It then re-reads
     * the order by number from the server, and onOrdersChecked decides the next step from its
     * current status. A failure only closes the dialog.
     */
    private void acceptOrder(Order order) {
        if (!ContextHelper.INSTANCE.isNetworkAvailable(getHostActivity())) {
            showToast(StringResources.getString(R.string.network_error));
            return;
        }
        showProgressDialog();
        Fragment parentFragment = getParentFragment();
        OrdersFragment ordersFragment = parentFragment instanceof OrdersFragment ? (OrdersFragment) parentFragment : null;
        if (ordersFragment != null) {
            PlaySound sound = ordersFragment.getSoundPlayer();
            if (sound != null) {
                sound.stopMedia();
            }
        }
        new Logger().log("acceptOrder status :" + order.getStatus());
        AppSession.INSTANCE.getDefault().fetchRestaurant()
                .flatMap(restaurant -> {
                    if (ensureViewModel()) {
                        getViewModel().data(restaurant);
                    }
                    // Runs after the restaurant fetch, so the view model always receives the fresh
                    // restaurant before the check.
                    return AppSession.INSTANCE.getDefault().checkOrders(restaurant.getId(), order.getOrderNumber());
                })
                .subscribe(orders -> onOrdersChecked(order, orders), error -> uiHandler.post(() -> dismissProgressDialog()));
    }

    /**
     * Only a selection (not a deselection) acts. The date label is cleared back to its prompt, the
     * label index becomes doneType, and the list is re-filtered with it.
     */
    private void onLabelSelectChanged(Object data, boolean isSelect, int position) {
        new Logger().log("onEvent setOrderItemActionClick  isSelect:" + isSelect + ",data1:" + data + ",,position:" + position);
        if (isSelect) {
            TextView dateLabel = (TextView) findCachedViewById(R.id.tv_label_date);
            if (dateLabel != null) {
                dateLabel.setSelected(false);
                dateLabel.setText(StringResources.getString(R.string.selectTimeDate));
            }
            doneType = position;
            filterOrdersByDone(doneType, selectedTime == null ? 0L : selectedTime);
        }
    }

    /**
     * Sets up the postpone panel. The hour picker is 0..5; the minute picker is indexed from 1
     * with its shown strings from buildRange. The default index 7 is 30 minutes, the same default
     * onChooseCustomTime resets to.
     */
    private void initPickers() {
        hourPicker = (NumberPicker) findCachedViewById(R.id.hour_picker);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(5);
        hourPicker.setValue(0);
        hourPicker.setWrapSelectorWheel(false);
        hourPicker.setOnValueChangedListener(this);
        updatePickerLabel(hourPicker, 0, 0);

        minutePicker = (NumberPicker) findCachedViewById(R.id.minute_picker);
        // The max value is the number of shown strings, so the indices 1..max map one to one onto
        // them.
        String[] buildRange = OrderUtils.INSTANCE.buildRange(0, 55, 5);
        minutePicker.setMinValue(1);
        minutePicker.setMaxValue(buildRange.length);
        minutePicker.setDisplayedValues(buildRange);
        minutePicker.setValue(7);
        minutePicker.setWrapSelectorWheel(false);
        minutePicker.setOnValueChangedListener(this);
        updatePickerLabel(minutePicker, 7, 7);

        // Below Android Q the divider is made transparent through reflection; on Q and later the
        // pickers are left as they are.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            hideDividerColor(hourPicker, Color.TRANSPARENT);
            hideDividerColor(minutePicker, Color.TRANSPARENT);
        }

        ((Button) findCachedViewById(R.id.bt_postpone_confirm)).setOnClickListener(view -> {
            if (pendingOrder != null) {
                pendingOrder.setPendingExpectedPreparedMinutes(getPostponeMinutes());
            }
            dateContainer.setVisibility(View.GONE);
            Order order = pendingOrder;
            if (order != null) {
                // For tabs 0 and 4 this call also runs updateLabelCounts, which re-filters and
                // submits the list as a side effect.
                List<Order> orders = getOrdersForType(selectedType);
                int index = -1;
                for (int i = 0; i < orders.size(); i++) {
                    if (Objects.equals(orders.get(i).getId(), order.getId())) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    getOrdersAdapter().notifyItemChanged(index);
                }
            }
        });

        ((Button) findCachedViewById(R.id.bt_postpone_cancel)).setOnClickListener(view ->
                dateContainer.setVisibility(View.GONE));
    }

    /**
     * Compares the server's copy of the order with the tapped one. A different status means it
     * changed elsewhere, so the list reloads. A Pending order moves to Preparing, or to the
     * ForHere accept flow. A Created order with a required prepared time moves to Pending,
     * otherwise to Preparing with its preparing minutes. Any other status fails with a toast.
     */
    private void onOrdersChecked(Order order, List<Order> orders) {
        Order current = findOrder(orders, order.getOrderNumber());
        if (current == null) {
            ToastExtensionsKt.showToast(this, StringResources.getString(R.string.receiptOrderFailed));
            uiHandler.post(() -> dismissProgressDialog());
            return;
        }
        if (!Objects.equals(current.getStatus(), order.getStatus())) {
            // the order was changed elsewhere, reload the list
            uiHandler.post(() -> dismissProgressDialog());
            // The toast is chosen by the local, outdated status, which tells what the user tried
            // to do.
            if (Objects.equals(order.getStatus(), Order.OrderStatus.Pending.getValue())) {
                showToast(StringResources.getStringWithArg(R.string.startMealPrepare, current.getOrderNumber()));
            } else if (Objects.equals(order.getStatus(), Order.OrderStatus.Created.getValue())) {
                showToast(StringResources.getString(R.string.receiptOrderFailed));
            }
            postDelayedRefresh(500L, DELAYED_REFRESH);
        } else if (Objects.equals(current.getStatus(), Order.OrderStatus.Pending.getValue())) {
            // ForHere orders go through AppSession's accept call instead of a status update.
            if (Objects.equals(order.getType(), Order.OrderType.ForHere.getValue())) {
                AppSession.INSTANCE.getDefault().acceptForHereIfNeeded(order).subscribe(result -> {
                    uiHandler.post(() -> dismissProgressDialog());
                    ToastExtensionsKt.showToast(this, StringResources.getString(R.string.acceptSuccess));
                }, this::onActionFailed);
            } else {
                Restaurant restaurant = AppSession.INSTANCE.getDefault().getRestaurant();
                String restaurantId = restaurant == null ? null : restaurant.getId();
                if (restaurantId == null) {
                    return;
                }
                OrderRepository.Companion.updateOrder(restaurantId, order.getId(),
                        OrderRepository.UpdateOrderAction.PREPARING, 0L)
                        .subscribe(response -> {
                            uiHandler.post(() -> dismissProgressDialog());
                            Restaurant current1 = AppSession.INSTANCE.getDefault().getRestaurant();
                            // A ticket is printed only when the restaurant has a printer code. The
                            // copy count comes from the user preferences.
                            if ((current1 == null ? null : current1.getPrinterCode()) != null) {
                                onPrint(null, order, new UserPreferences(getHostActivity()).getPrintCount());
                            }
                            postDelayedRefresh(500L, DELAYED_REFRESH);
                        }, this::onActionFailed);
            }
        } else if (Objects.equals(Order.OrderStatus.Created.getValue(), current.getStatus())) {
            Restaurant restaurant = AppSession.INSTANCE.getDefault().getRestaurant();
            String restaurantId = restaurant == null ? null : restaurant.getId();
            if (restaurantId == null) {
                return;
            }
            // A required prepared time marks a scheduled order, so accepting it parks it as
            // Pending instead of starting preparation.
            if (order.getRequiredPreparedTime() != null) {
                OrderRepository.Companion.updateOrder(restaurantId, order.getId(),
                        OrderRepository.UpdateOrderAction.PENDING, 0L)
                        .subscribe(response -> {
                            uiHandler.post(() -> dismissProgressDialog());
                            postDelayedRefresh(500L, DELAYED_REFRESH);
                            ToastExtensionsKt.showToast(this, StringResources.getString(R.string.acceptSuccess));
                        }, this::onActionFailed);
            } else {
                // getPreparingMinutes supplies the preparation duration sent with the Preparing
                // update.
                OrderRepository.Companion.updateOrder(restaurantId, order.getId(),
                        OrderRepository.UpdateOrderAction.PREPARING,
                        OrderRepository.Companion.getPreparingMinutes(order))
                        .subscribe(response -> {
                            uiHandler.post(() -> dismissProgressDialog());
                            Restaurant current1 = AppSession.INSTANCE.getDefault().getRestaurant();
                            if ((current1 == null ? null : current1.getPrinterCode()) != null) {
                                onPrint(null, order, new UserPreferences(getHostActivity()).getPrintCount());
                            }
                            ToastExtensionsKt.showToast(this, StringResources.getString(R.string.acceptSuccess));
                        }, this::onActionFailed);
            }
        } else {
            uiHandler.post(() -> dismissProgressDialog());
            ToastExtensionsKt.showToast(this, StringResources.getString(R.string.receiptOrderFailed));
        }
    }

    /**
     * Shared failure handler for the accept updates. It posts the dialog dismissal and shows the
     * network toast only when the device is offline.
     */
    private void onActionFailed(Throwable error) {
        uiHandler.post(() -> dismissProgressDialog());
        if (!ContextHelper.INSTANCE.isNetworkAvailable(getHostActivity())) {
            showToast(StringResources.getString(R.string.network_error));
        } else {
            ToastExtensionsKt.showErrorToast(this);
        }
    }

    private void setDefaultCalendar() {
        Calendar calendar = Calendar.getInstance();
        setDateLabelFromCalendar(calendar);
    }

    /**
     * Flag 0 uses a 500 ms window on lastTapTime; any other flag uses a 5000 ms window on
     * lastRefreshTime. The stamp moves only when a call passes, so taps at 0, 300 and 600 ms give
     * false, true, false.
     */
    private boolean shouldThrottle(int flag) {
        long currentTime = System.currentTimeMillis();
        if (flag == 0) {
            if (currentTime - lastTapTime >= 500L) {
                lastTapTime = currentTime;
                return false;
            }
        } else if (currentTime - lastRefreshTime >= 5000L) {
            lastRefreshTime = currentTime;
            return false;
        }
        return true;
    }

    /**
     * Direction 0 goes back one day; any other value goes forward. The base is selectedTime or
     * now, with its time of day kept. A result later than the current moment is rejected with a
     * toast and leaves the date unchanged.
     */
    private void changeDate(int direction) {
        if (!shouldThrottle(0)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(selectedTime == null ? new Date().getTime() : selectedTime));
            if (direction == 0) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            if (calendar.getTimeInMillis() > new Date().getTime()) {
                Toast.makeText(getContext(), StringResources.getString(R.string.selectTimeFuture), Toast.LENGTH_SHORT).show();
                return;
            }
            setDateLabelFromCalendar(calendar);
        }
    }

    /**
     * Loads a status tab. If the network check itself throws, the exception is logged and the load
     * goes ahead. Statuses are sent as one comma-joined string of their getValue() strings.
     */
    private void refreshOrders() {
        try {
            if (!ContextHelper.INSTANCE.isNetworkAvailable(FyslApplication.Companion.getInstance())) {
                showToast(StringResources.getString(R.string.network_error));
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                return;
            }
        } catch (Exception e) {
            new Logger().log("refresh ee :" + e);
        }
        if (statusTrace != null) {
            statusTrace.start();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        AppSession.INSTANCE.getDefault().fetchRestaurant()
                .flatMap(restaurant -> {
                    if (ensureViewModel()) {
                        getViewModel().data(restaurant);
                    }
                    List<String> statusValues = new ArrayList<>();
                    for (Order.OrderStatus status : typeFilter.getFirst()) {
                        statusValues.add(status.getValue());
                    }
                    return OrderRepository.Companion.getOrdersByStatuses(restaurant.getId(),
                            TextUtils.join(",", statusValues));
                })
                .subscribe(this::onOrdersLoaded, this::onOrdersFailed);
    }

    /**
     * Handles a status tab's result. Unpaid orders are dropped and the rest sorted by pickup time
     * descending, with missing times last. Live tabs start the snapshot listener. The tab count
     * goes out on the event bus, and the Created tab also updates the badge and the parent's ring.
     */
    private void onOrdersLoaded(List<Order> list) {
        new Logger().log("allOrders :" + list.size());
        List<Order> visibleOrders = new ArrayList<>();
        for (Order order : list) {
            if (!PaymentStatusHolder.getUnpaidStatuses().contains(order.getStatus())) {
                visibleOrders.add(order);
            }
        }
        Collections.sort(visibleOrders,
                (first, second) -> ComparisonsKt.compareValues(second.getPickUpTime(), first.getPickUpTime()));
        allOrders = visibleOrders;
        if (statusTrace != null) {
            statusTrace.stop();
        }
        onOrdersUpdated();
        new Logger().log("categoryId :" + category);
        if (Objects.equals(category, Order.OrderStatus.Created.getValue())
                || Objects.equals(category, Order.OrderStatus.Pending.getValue())
                || Objects.equals(category, Order.OrderStatus.Preparing.getValue())) {
            new Logger().log("categoryId :0000");
            // displayedOrders is seeded from the first load only; afterwards the listener
            // callbacks replace its contents.
            if (displayedOrders.isEmpty()) {
                updateMinCreatedTime(allOrders);
                displayedOrders.addAll(allOrders);
            }
            // Re-posted on every load. observeOrders removes the previous registration, so at most
            // one listener stays active.
            postRefreshDelayed(ORDER_OBSERVER, 500L);
        }
        List<Order> filterList = getOrdersForType(selectedType);
        // Tabs 0 and 4 skip the submit here. For tab 0, getOrdersForType already submitted the
        // chosen label's list through updateLabelCounts.
        if (selectedType != 1 && selectedType != 2 && selectedType != 3) {
            new Logger().log("allOrders :" + list.size() + "\uff0ccurentSelectType\uff1a" + selectedType);
        } else {
            new Logger().log("allOrders 0000:" + list.size() + "\uff0ccurentSelectType\uff1a" + selectedType);
            getOrdersAdapter().submitOrders(filterList);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // The count is the size of the tab's full list, not of the label-filtered list shown on
        // the Pending tab.
        EventBusManager.getDefault().post(new OrderNumEvent(selectedType, filterList.size()));
        retryCount = 0;
        Fragment parentFragment = getParentFragment();
        OrdersFragment ordersFragment = parentFragment instanceof OrdersFragment ? (OrdersFragment) parentFragment : null;
        PlaySound sound = ordersFragment == null ? null : ordersFragment.getSoundPlayer();
        if (sound != null) {
            sound.setOrderSoundEnabled(true);
        }
        // Only a tab whose first status is Created drives the badge and the ring.
        if (Objects.equals(typeFilter.getFirst()[0].getValue(), Order.OrderStatus.Created.getValue())) {
            FragmentActivity activity = getActivity();
            MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
            if (mainActivity != null) {
                mainActivity.updateOrderBadge(0, getCreatedOrders().size());
            }
            Fragment parent = getParentFragment();
            OrdersFragment fragment = parent instanceof OrdersFragment ? (OrdersFragment) parent : null;
            if (fragment != null) {
                fragment.refreshRing(allOrders);
            }
        }
    }

    /**
     * Stops the trace and the spinner, then schedules a retry with the backoff described at
     * retryCount; after the third attempt no further retry is posted.
     */
    private void onOrdersFailed(Throwable error) {
        if (statusTrace != null) {
            statusTrace.stop();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        AppSession.INSTANCE.getDefault().logError(error);
        if (retryCount < 3) {
            postRefreshDelayed(DELAYED_REFRESH, (long) retryCount * 3000);
        }
        retryCount++;
    }

    private void loadStatusOrders() {
        if (Objects.equals(category, Order.OrderStatus.Done.getValue())) {
            refreshDoneOrders(selectedTime == null ? new Date().getTime() : selectedTime);
        } else {
            refreshOrders();
        }
    }

    /**
     * Takes the minimum createdTime, treating 0 as unset. An empty list resets it to 0. A
     * non-empty list is not reset first, so with an earlier value of 200 and a list [500, 300] the
     * result stays 200.
     */
    private void updateMinCreatedTime(List<Order> list) {
        if (list.isEmpty()) {
            minCreatedTime = 0L;
        } else {
            for (Order order : list) {
                if (getMinCreatedTime() == 0L) {
                    setMinCreatedTime(order.getCreatedTime());
                    continue;
                }
                if (order.getCreatedTime() < getMinCreatedTime()) {
                    setMinCreatedTime(order.getCreatedTime());
                }
            }
        }
    }

    /**
     * Finds NumberPicker's declared field by name and replaces its drawable with a solid color.
     * Reflection errors are printed and ignored, and the loop stops after that one field.
     */
    private void hideDividerColor(NumberPicker picker, int color) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field field : pickerFields) {
            if (!"mSelectionDivider".equals(field.getName())) {
                continue;
            }
            field.setAccessible(true);
            try {
                field.set(picker, new ColorDrawable(color));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            break;
        }
    }

    /**
     * Shows or hides the previous/next day arrows. The done button is hidden in both cases.
     */
    private void setDoneViewsVisible(boolean visible) {
        TextView yesterday = (TextView) findCachedViewById(R.id.tv_label_yesterday);
        TextView tomorrow = (TextView) findCachedViewById(R.id.tv_label_tomorrow);
        if (visible) {
            if (yesterday != null) {
                yesterday.setVisibility(View.VISIBLE);
            }
            if (tomorrow != null) {
                tomorrow.setVisibility(View.VISIBLE);
            }
        } else {
            if (yesterday != null) {
                yesterday.setVisibility(View.GONE);
            }
            if (tomorrow != null) {
                tomorrow.setVisibility(View.GONE);
            }
        }
        Button button = (MaterialButton) findCachedViewById(R.id.bt_done);
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        TextView yesterday = (TextView) findCachedViewById(R.id.tv_label_yesterday);
        if (yesterday != null) {
            // 0 steps back one day and 1 forward, as changeDate expects.
            yesterday.setOnClickListener(view -> changeDate(0));
        }
        TextView tomorrow = (TextView) findCachedViewById(R.id.tv_label_tomorrow);
        if (tomorrow != null) {
            tomorrow.setOnClickListener(view -> changeDate(1));
        }
        Button button = (MaterialButton) findCachedViewById(R.id.bt_done);
        if (button != null) {
            button.setOnClickListener(view -> onPrintClick());
        }
    }

    /**
     * At most one click per 5 seconds passes. It shows the print-sent toast only when a restaurant
     * id is known.
     */
    private void onPrintClick() {
        if (!shouldThrottle(1)) {
            Restaurant restaurant = AppSession.INSTANCE.getDefault().getRestaurant();
            if ((restaurant == null ? null : restaurant.getId()) != null) {
                ToastExtensionsKt.showToast(this, StringResources.getString(R.string.printSent));
            }
        }
    }

    private OrderListAdapter getOrdersAdapter() {
        return adapterLazy.getValue();
    }

    /**
     * Writes "day monthName year" into the date label and selects the date entry (doneType 2). It
     * then re-filters; on the Done tab that reloads the orders for timeInMillis.
     */
    private void setDateLabel(long timeInMillis, int year, int month, int day, String monthName) {
        TextView dateLabel = (TextView) findCachedViewById(R.id.tv_label_date);
        if (dateLabel != null) {
            dateLabel.setText(day + " " + monthName + " " + year);
        }
        doneType = 2;
        selectedTime = timeInMillis;
        filterOrdersByDone(doneType, timeInMillis);
    }

    private void setDateLabelFromCalendar(Calendar calendar) {
        // Calendar.MONTH is zero-based, so March (2) is passed as 3 both as a number and to the
        // month label lookup.
        setDateLabel(calendar.getTimeInMillis(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), Month.FORMATTER.labelForNumber(calendar.get(Calendar.MONTH) + 1));
    }

    /**
     * On the Pending tab it counts orders whose required prepared time formats to the same day
     * string as today or tomorrow, and writes the counts into labels 0 and 1. On every tab it then
     * rebuilds the labels and re-filters with the current label and date.
     */
    public final void updateLabelCounts() {
        if (selectedType == 0) {
            int todayNum = 0;
            for (Order order : getFilteredOrders()) {
                if (DateFormatter.formatDay(order.getRequiredPreparedTime()).equals(DateFormatter.dayAfter(0))) {
                    todayNum++;
                }
            }
            int tomorryNum = 0;
            for (Order order : getFilteredOrders()) {
                if (DateFormatter.formatDay(order.getRequiredPreparedTime()).equals(DateFormatter.dayAfter(1))) {
                    tomorryNum++;
                }
            }
            dateLabels.set(0, StringResources.getStringWithArg(R.string.selectToday,
                    todayNum == 0 ? "" : String.valueOf(todayNum)));
            dateLabels.set(1, StringResources.getStringWithArg(R.string.selectTomorry,
                    tomorryNum != 0 ? String.valueOf(tomorryNum) : ""));
            new Logger().log("updateLabelsNum setOrderItemActionClick  todayNum:" + todayNum + ",tomorryNum:" + tomorryNum + " ");
        }
        initLabels();
        filterOrdersByDone(doneType, selectedTime == null ? 0L : selectedTime);
    }

    public final Integer getDoneType() {
        return doneType;
    }

    public final long getMinCreatedTime() {
        return minCreatedTime;
    }

    public final List<Order> getAllOrders() {
        return allOrders;
    }

    /**
     * Returns the first order with that number, or null when none matches or the list is empty.
     */
    public final Order findOrder(List<Order> orders, String orderNum) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders) {
            if (Objects.equals(order.getOrderNumber(), orderNum)) {
                list.add(order);
            }
        }
        return !list.isEmpty() ? list.get(0) : null;
    }

    public final Pair<Order.OrderStatus[], String> getTypeFilter() {
        return typeFilter;
    }

    public final ArrayList<Order> getDisplayedOrders() {
        return displayedOrders;
    }

    /**
     * Opens the date picker under the labels row, preset to selectedTime or today. A picked date
     * goes through setDateLabel.
     */
    public final void showDatePopup() {
        SelectDatePopupwindow popUpWindow = new SelectDatePopupwindow(getHostActivity());
        RelativeLayout layout = (RelativeLayout) findCachedViewById(R.id.labelsRelativeLayout);
        popUpWindow.showAtAnchor(layout, 0, 0);
        popUpWindow.setOnSelectTimeListener((timeInMillis, year, month, day, monthString) -> {
            setDateLabel(timeInMillis, year, month, day, monthString);
            return Unit.INSTANCE;
        });
        popUpWindow.setSelectedDate(selectedTime == null ? new Date().getTime() : selectedTime);
    }

    /**
     * Only the Pending and Done tabs get labels; every other tab gets an empty list. The selected
     * label is doneType, or 0 while it is null.
     */
    public final void initLabels() {
        ArrayList<String> data = new ArrayList<>();
        if (selectedType == 0) {
            data = dateLabels;
        } else if (selectedType == 4) {
            data = doneLabels;
        }
        new Logger().log("onEvent initLabelsView  curentSelectType:" + selectedType);
        LabelsView labels = (LabelsView) findCachedViewById(R.id.labels);
        if (labels != null) {
            labels.setLabels(data, (label, position, text) -> text);
            labels.setOnLabelSelectChangeListener((label, data1, isSelect, position) ->
                    onLabelSelectChanged(data1, isSelect, position));
            new Logger().log("onEvent setOrderItemActionClick  doneType : " + getDoneType());
            Integer type = getDoneType();
            labels.setSelects(new int[]{type == null ? 0 : type});
        }
    }

    public final void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.recycler_view);
        if (recyclerView != null) {
            recyclerView.setAdapter(getOrdersAdapter());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    /**
     * Reads as (allOrders non-null and empty) or force. A forced refresh waits 3000 ms, while an
     * empty list refreshes after 500 ms.
     */
    public final void refreshOrdersIfEmpty(boolean force) {
        if (allOrders != null && allOrders.size() == 0 || force) {
            if (force) {
                postDelayedRefresh(3000L, DELAYED_REFRESH);
            } else {
                postDelayedRefresh(500L, DELAYED_REFRESH);
            }
        }
    }

    /**
     * Registers a listener for this category's orders created since a start time. The start is the
     * oldest known createdTime (or now) minus 259200000 ms, which is three days. For example, an
     * oldest time of 1000000000000 watches from 999740800000.
     */
    public final void observeOrders(String id) {
        if (TextUtils.isEmpty(id)) {
            new Logger().log("observeOrderPrepare:== id null");
            return;
        }
        if (prepareTrace != null) {
            prepareTrace.start();
        }
        if (id != null) {
            if (ordersListener != null) {
                ordersListener.remove();
            }
            // observe orders created up to three days before the oldest known order
            long since = (getMinCreatedTime() == 0L ? new Date().getTime() : getMinCreatedTime()) - 259200000;
            ordersListener = AppSession.INSTANCE.getDefault().observeOrdersCreated(id, getCategory(), since,
                    (orders, error) -> {
                        onObservedOrders(orders, error);
                        return Unit.INSTANCE;
                    });
        }
    }

    /**
     * A snapshot of a different size schedules a reload. With the same size, a reload is scheduled
     * when an order with the same number has a new status. Repeated posts coalesce into one
     * pending message. The snapshot then replaces displayedOrders and lowers minCreatedTime.
     */
    private void onObservedOrders(List<? extends Order> orders, Exception error) {
        if (error != null) {
            // On error, neither the trace nor displayedOrders is touched.
            new Logger().log("observeOrderPrepare:" + error.getMessage());
            return;
        }
        if (prepareTrace != null) {
            prepareTrace.stop();
        }
        if (orders != null) {
            if (orders.size() != getDisplayedOrders().size()) {
                postDelayedRefresh(500L, DELAYED_REFRESH);
            } else {
                for (Order newOrder : orders) {
                    for (Order oldOrder : getDisplayedOrders()) {
                        if (oldOrder.getOrderNumber().equals(newOrder.getOrderNumber())) {
                            if (!Objects.equals(oldOrder.getStatus(), newOrder.getStatus())) {
                                postDelayedRefresh(500L, DELAYED_REFRESH);
                                // Ends only the inner loop; the outer loop keeps checking, and any
                                // further posts just reset the same pending message.
                                break;
                            }
                            new Logger().log("observeOrderPrepare == num:" + newOrder.getOrderNumber()
                                    + "\uff0cstatus\uff1a" + newOrder.getStatus());
                        }
                    }
                }
            }
            List<Order> orderList = new ArrayList<>(orders);
            updateMinCreatedTime(orderList);
            getDisplayedOrders().clear();
            getDisplayedOrders().addAll(orderList);
        }
        if (Objects.equals(getCategory(), Order.OrderStatus.Created.getValue())) {
            Fragment parentFragment = getParentFragment();
            OrdersFragment fragment = parentFragment instanceof OrdersFragment ? (OrdersFragment) parentFragment : null;
            if (fragment != null) {
                // The ring gets the snapshot as is, or null when there is none.
                fragment.refreshRing(orders == null ? null : new ArrayList<>(orders));
            }
        }
    }

    /**
     * Resets the pickers to 0 h / 30 min and shows the panel. The order gets those minutes right
     * away, before the user confirms.
     */
    @Override
    public void onChooseCustomTime(Order order) {
        dateContainer.setVisibility(View.VISIBLE);
        hourPicker.setValue(0);
        updatePickerLabel(hourPicker, 0, 0);
        minutePicker.setValue(7);
        updatePickerLabel(minutePicker, 7, 7);
        updateConfirmButton();
        order.setPendingExpectedPreparedMinutes(getPostponeMinutes());
        pendingOrder = order;
    }

    /**
     * Prints nothing itself here. It shows the print-sent toast when a restaurant id is known.
     */
    @Override
    public void onPrint(OrderListAdapter.OrderViewHolder holder, Order order, int copies) {
        Restaurant restaurant = AppSession.INSTANCE.getDefault().getRestaurant();
        if ((restaurant == null ? null : restaurant.getId()) == null) {
            return;
        }
        ToastExtensionsKt.showToast(this, StringResources.getString(R.string.printSent));
    }

    /**
     * Only the row position goes into the bundle. The order reaches the details screen as a sticky
     * EventBus event, so the screen can read it after it starts.
     */
    @Override
    public void onShowDetails(Order order, int position) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            CommonUtilsKt.startActivityWithBundle(activity, bundle, OrderItemActivity.class);
            new Logger().log("order :" + order.getOrderNumber());
            EventBusManager.getDefault().postSticky(order);
        }
    }

    @Override
    public void onItemClick(OrderListAdapter.OrderViewHolder holder, Order order) {
        acceptOrder(order);
    }

    @Override
    public void onItemAction(Order order, int position) {
        OrderHandler handler = OrderHandler.Companion.getInstance();
        Context context = requireContext();
        handler.handle(order, context);
    }

    /**
     * Marks the meal prepared, then fetches the order again and copies only preparedTime into the
     * local one before redrawing its row. Without a restaurant id it does nothing.
     */
    @Override
    public void onMealReady(Order order, int position) {
        Restaurant restaurant = AppSession.INSTANCE.getDefault().getRestaurant();
        String restaurantId = restaurant == null ? null : restaurant.getId();
        if (restaurantId == null) {
            return;
        }
        showProgressDialog();
        OrderRepository.Companion.updateOrder(restaurantId, order.getId(),
                OrderRepository.UpdateOrderAction.PREPARED, 0L)
                .flatMap(response -> OrderRepository.Companion.getOrder(restaurantId, order.getId()))
                .subscribe(updated -> {
                    uiHandler.post(() -> dismissProgressDialog());
                    if (updated != null) {
                        order.setPreparedTime(updated.getPreparedTime());
                        getOrdersAdapter().notifyItemChanged(position, order);
                    } else {
                        ToastExtensionsKt.showErrorToast(this);
                    }
                }, error -> {
                    uiHandler.post(() -> dismissProgressDialog());
                    ToastExtensionsKt.showErrorToast(this);
                });
    }

    /**
     * Maps tab codes to their status filters. Codes outside 0..4 are stored but leave typeFilter
     * unchanged.
     */
    public final void setSelectedType(int type) {
        this.selectedType = type;
        if (type == 0) {
            this.selectedType = 0;
            typeFilter = new Pair<>(new Order.OrderStatus[]{Order.OrderStatus.Pending}, Order.OrderType.Takeout.getValue());
        } else if (type == 1) {
            this.selectedType = 1;
            typeFilter = new Pair<>(new Order.OrderStatus[]{Order.OrderStatus.Created}, Order.OrderType.Takeout.getValue());
        } else if (type == 2) {
            this.selectedType = 2;
            typeFilter = new Pair<>(new Order.OrderStatus[]{
                    Order.OrderStatus.Preparing,
                    Order.OrderStatus.ShippingPending,
                    Order.OrderStatus.ShippingAccepted,
                    Order.OrderStatus.ShippingFailed
            }, Order.OrderType.Takeout.getValue());
        } else if (type == 3) {
            this.selectedType = 3;
            typeFilter = new Pair<>(new Order.OrderStatus[]{Order.OrderStatus.Shipping}, Order.OrderType.Takeout.getValue());
        } else if (type == 4) {
            this.selectedType = 4;
            typeFilter = new Pair<>(new Order.OrderStatus[]{Order.OrderStatus.Done}, Order.OrderType.Takeout.getValue());
        }
    }

    /**
     * Removes any pending message of this code before sending, so a later call pushes the deadline
     * back instead of adding a second load.
     */
    public final void postRefreshDelayed(int message, long time) {
        uiHandler.removeMessages(message);
        uiHandler.sendEmptyMessageDelayed(message, time);
    }

    /**
     * Dials through the system dialer. Any exception, such as no app handling the intent, is
     * swallowed. An order without a phone number dials an empty "tel:".
     */
    @Override
    public void onCallCustomer(String phoneNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Removes the listener and drops every queued handler message, so no load or listener runs
     * after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ordersListener != null) {
            ordersListener.remove();
        }
        uiHandler.removeCallbacksAndMessages(null);
        EventBusManager.getDefault().unregister(this);
    }

    @Subscribe
    public final void onEvent(OrderActionEvent orderItemEvent) {
        Order eventOrder = orderItemEvent.getOrder();
        new Logger().log("onEvent setOrderItemActionClick  orderNumber:"
                + (eventOrder == null ? null : eventOrder.getOrderNumber())
                + ",44type:" + orderItemEvent.getType() + ' ');
        // Every tab is registered, so only the tab that lists the order's status acts on it.
        if (!Arrays.asList(typeFilter.getFirst()).contains(eventOrder.getEnumStatus())) {
            return;
        }
        // Action codes: 0 accept, 1 print, 2 call, 3 custom prepare time, 4 meal ready.
        int type = orderItemEvent.getType();
        if (type == 0) {
            onItemClick(null, orderItemEvent.getOrder());
        } else if (type == 1) {
            onPrint(null, orderItemEvent.getOrder(), orderItemEvent.getPosition());
        } else if (type == 2) {
            RestaurantAddress address = orderItemEvent.getOrder().getAddress();
            String phone = "";
            if (address != null) {
                String phoneNumber = address.getPhoneNumber();
                if (phoneNumber != null) {
                    phone = phoneNumber;
                }
            }
            onCallCustomer(phone);
        } else if (type == 3) {
            onChooseCustomTime(orderItemEvent.getOrder());
        } else if (type == 4) {
            onMealReady(orderItemEvent.getOrder(), orderItemEvent.getPosition());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible schedules a reload in 500 ms and redraws the current rows right away.
        if (!hidden) {
            postDelayedRefresh(500L, DELAYED_REFRESH);
            RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.recycler_view);
            if (recyclerView != null) {
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        updatePickerLabel(picker, oldVal, newVal);
        updateConfirmButton();
    }

    /**
     * A postponement by "restaurant" already on the order blocks a second one. Otherwise the delay
     * dialog opens with the order's delay time and calls postponeOrder with the chosen minutes.
     */
    @Override
    public void onPostpone(Order order, int position) {
        Iterable<PostponedAccount> updates = order.getUpdatedExpectedPreparedTime();
        if (updates != null) {
            for (PostponedAccount update : updates) {
                // the restaurant may postpone an order only once
                if (Objects.equals(update.getAccountInCharge(), "restaurant")) {
                    showToast(StringResources.getString(R.string.postponedTimeTip));
                    return;
                }
            }
        }
        OrderDelayDialog delayDialog = new OrderDelayDialog(getHostActivity());
        delayDialog.show();
        delayDialog.setDelayTime(OrderRepository.Companion.getDelayTime(order));
        delayDialog.setOnDelaySelected(minutes -> {
            postponeOrder(order, minutes, position);
            return Unit.INSTANCE;
        });
    }

    public final void setMinCreatedTime(long time) {
        minCreatedTime = time;
    }

    /**
     * Builds one tab's list from getFilteredOrders. Tab 0 keeps Pending orders by required
     * prepared time ascending. Tab 1 puts the newest created first. Tab 2 lists unprepared orders
     * before prepared ones. Tab 4 puts the newest doneTime first. Tabs 3 and 5 sort by shipBy
     * ascending, and other codes stay unsorted.
     */
    public final List<Order> getOrdersForType(int type) {
        if (type == 0) {
            // Side effect: updateLabelCounts rebuilds the labels and submits the label-filtered
            // list to the adapter.
            updateLabelCounts();
            List<Order> pending = new ArrayList<>();
            for (Order order : getFilteredOrders()) {
                if (Objects.equals(order.getStatus(), Order.OrderStatus.Pending.getValue())) {
                    pending.add(order);
                }
            }
            Collections.sort(pending, (first, second) ->
                    ComparisonsKt.compareValues(first.getRequiredPreparedTime(), second.getRequiredPreparedTime()));
            return new ArrayList<>(pending);
        }
        if (type == 1) {
            List<Order> created = new ArrayList<>();
            for (Order order : getFilteredOrders()) {
                if (Objects.equals(order.getStatus(), Order.OrderStatus.Created.getValue())) {
                    created.add(order);
                }
            }
            Collections.sort(created, (first, second) -> Long.compare(second.getCreatedTime(), first.getCreatedTime()));
            return new ArrayList<>(created);
        }
        if (type == 2) {
            // orders not yet prepared come before the prepared ones
            List<Order> unprepared = new ArrayList<>();
            for (Order order : getFilteredOrders()) {
                if (order.getPreparedTime() == null) {
                    unprepared.add(order);
                }
            }
            // Within each group, the latest expected (or prepared) time comes first.
            Collections.sort(unprepared, (first, second) ->
                    ComparisonsKt.compareValues(second.getExpectedPreparedTime(), first.getExpectedPreparedTime()));
            List<Order> prepared = new ArrayList<>();
            for (Order order : getFilteredOrders()) {
                if (order.getPreparedTime() != null) {
                    prepared.add(order);
                }
            }
            Collections.sort(prepared, (first, second) ->
                    ComparisonsKt.compareValues(second.getPreparedTime(), first.getPreparedTime()));
            List<Order> result = new ArrayList<>(unprepared);
            result.addAll(prepared);
            return result;
        }
        if (type == 4) {
            updateLabelCounts();
            List<Order> done = new ArrayList<>(getFilteredOrders());
            Collections.sort(done, (first, second) ->
                    ComparisonsKt.compareValues(second.getDoneTime(), first.getDoneTime()));
            return done;
        }
        if (type == 3 || type == 5) {
            List<Order> shipping = new ArrayList<>(getFilteredOrders());
            Collections.sort(shipping, (first, second) ->
                    ComparisonsKt.compareValues(first.getShipBy(), second.getShipBy()));
            return shipping;
        }
        return getFilteredOrders();
    }

    /**
     * Same as postRefreshDelayed with the arguments swapped.
     */
    public final void postDelayedRefresh(long delay, int message) {
        uiHandler.removeMessages(message);
        uiHandler.sendEmptyMessageDelayed(message, delay);
    }

    /**
     * Shows or hides the label row and day arrows for the category and picks the tab code and
     * trace name. It then starts the view model and the first load. A category that matches no
     * branch keeps the Created filter and leaves statusTrace null.
     */
    @Override
    public void initViews() {
        String category = this.category;
        if (Objects.equals(category, Order.OrderStatus.Created.getValue())) {
            RelativeLayout layout = (RelativeLayout) findCachedViewById(R.id.labelsRelativeLayout);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            setDoneViewsVisible(false);
            statusTrace = FirebasePerformance.getInstance().newTrace("status_created");
            setSelectedType(1);
        } else if (Objects.equals(category, Order.OrderStatus.Pending.getValue())) {
            RelativeLayout layout = (RelativeLayout) findCachedViewById(R.id.labelsRelativeLayout);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
            TextView dateLabel = (TextView) findCachedViewById(R.id.tv_label_date);
            if (dateLabel != null) {
                dateLabel.setVisibility(View.GONE);
            }
            setDoneViewsVisible(false);
            statusTrace = FirebasePerformance.getInstance().newTrace("status_pending");
            setSelectedType(0);
        } else if (Objects.equals(category, Order.OrderStatus.Preparing.getValue())) {
            RelativeLayout layout = (RelativeLayout) findCachedViewById(R.id.labelsRelativeLayout);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            setDoneViewsVisible(false);
            statusTrace = FirebasePerformance.getInstance().newTrace("status_preparing");
            setSelectedType(2);
        } else if (Objects.equals(category, Order.OrderStatus.Shipping.getValue())) {
            RelativeLayout layout = (RelativeLayout) findCachedViewById(R.id.labelsRelativeLayout);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            setDoneViewsVisible(false);
            statusTrace = FirebasePerformance.getInstance().newTrace("status_shipping");
            setSelectedType(3);
        } else if (Objects.equals(category, Order.OrderStatus.Done.getValue())) {
            // selectedType is still its earlier value here, so the filter inside setDateLabel does
            // not load the Done orders. The load comes from loadStatusOrders at the end, using the
            // selectedTime set here.
            setDefaultCalendar();
            RelativeLayout layout = (RelativeLayout) findCachedViewById(R.id.labelsRelativeLayout);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
            // INVISIBLE keeps the row's space for the date label and arrows, unlike GONE.
            ViewGroup labels = (LabelsView) findCachedViewById(R.id.labels);
            if (labels != null) {
                labels.setVisibility(View.INVISIBLE);
            }
            TextView dateLabel = (TextView) findCachedViewById(R.id.tv_label_date);
            if (dateLabel != null) {
                dateLabel.setVisibility(View.VISIBLE);
            }
            setDoneViewsVisible(true);
            statusTrace = FirebasePerformance.getInstance().newTrace("status_done");
            setSelectedType(4);
        }
        if (ensureViewModel()) {
            getViewModel().init();
        }
        loadStatusOrders();
    }

    /**
     * On the Pending tab, type 0 shows today's, 1 tomorrow's and anything else all Pending orders,
     * each by required prepared time ascending. On the Done tab it reloads for selectedTime
     * instead. Other tabs get an empty list submitted.
     */
    public final void filterOrdersByDone(Integer type, long selectedTime) {
        List<Order> filteredList = new ArrayList<>();
        if (selectedType == 0) {
            if (type != null && type == 0) {
                List<Order> today = new ArrayList<>();
                for (Order order : getFilteredOrders()) {
                    if (DateFormatter.formatDay(order.getRequiredPreparedTime()).equals(DateFormatter.dayAfter(0))) {
                        today.add(order);
                    }
                }
                Collections.sort(today, (first, second) ->
                        ComparisonsKt.compareValues(first.getRequiredPreparedTime(), second.getRequiredPreparedTime()));
                filteredList = new ArrayList<>(today);
            } else if (type != null && type == 1) {
                List<Order> tomorrow = new ArrayList<>();
                for (Order order : getFilteredOrders()) {
                    if (DateFormatter.formatDay(order.getRequiredPreparedTime()).equals(DateFormatter.dayAfter(1))) {
                        tomorrow.add(order);
                    }
                }
                Collections.sort(tomorrow, (first, second) ->
                        ComparisonsKt.compareValues(first.getRequiredPreparedTime(), second.getRequiredPreparedTime()));
                filteredList = new ArrayList<>(tomorrow);
            } else {
                List<Order> pending = new ArrayList<>();
                for (Order order : getFilteredOrders()) {
                    if (Objects.equals(order.getStatus(), Order.OrderStatus.Pending.getValue())) {
                        pending.add(order);
                    }
                }
                Collections.sort(pending, (first, second) ->
                        ComparisonsKt.compareValues(first.getRequiredPreparedTime(), second.getRequiredPreparedTime()));
                filteredList = new ArrayList<>(pending);
            }
        } else if (selectedType == 4) {
            refreshDoneOrders(selectedTime);
            return;
        }
        getOrdersAdapter().submitOrders(filteredList);
    }

    /**
     * category must be read first: the lazy adapter, built in initRecyclerView, and initViews both
     * depend on it. A pull-to-refresh goes through the 500 ms delayed load like other refreshes.
     * Tapping the date label clears the label selection and opens the date picker.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        String categoryId = arguments == null ? null : arguments.getString(KEY_CATEGORY_ID);
        category = categoryId == null ? Order.OrderStatus.Created.getValue() : categoryId;
        EventBusManager.getDefault().register(this);
        dateContainer = (LinearLayout) findCachedViewById(R.id.date_container);
        initPickers();
        refreshLayout = (SwipeRefreshLayout) findCachedViewById(R.id.refresh_layout);
        initRecyclerView();
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(() -> postDelayedRefresh(500L, DELAYED_REFRESH));
        }
        initLabels();
        TextView dateLabel = (TextView) findCachedViewById(R.id.tv_label_date);
        if (dateLabel != null) {
            dateLabel.setOnClickListener(view -> {
                LabelsView labels = (LabelsView) findCachedViewById(R.id.labels);
                if (labels != null) {
                    labels.clearAllSelect();
                }
                view.setSelected(true);
                showDatePopup();
            });
        }
        bindClickListeners();
    }

    public final String getCategory() {
        return category;
    }

    /**
     * By-day counterpart of refreshOrders for the Done tab. It queries orders with the tab's
     * statuses for selectedTime and keeps the done button disabled until the result arrives.
     */
    public final void refreshDoneOrders(long selectedTime) {
        try {
            // An exception from the network check is logged and the load goes ahead.
            if (!ContextHelper.INSTANCE.isNetworkAvailable(FyslApplication.Companion.getInstance())) {
                showToast(StringResources.getString(R.string.network_error));
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                return;
            }
        } catch (Exception e) {
            new Logger().log("refresh ee :" + e);
        }
        new Logger().log("refresh getOrdersByTime :" + selectedTime);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        Button button = (MaterialButton) findCachedViewById(R.id.bt_done);
        if (button != null) {
            button.setEnabled(false);
        }
        AppSession.INSTANCE.getDefault().fetchRestaurant()
                .flatMap(restaurant -> {
                    if (ensureViewModel()) {
                        getViewModel().data(restaurant);
                    }
                    Order.OrderStatus[] statuses = typeFilter.getFirst();
                    ArrayList<String> statusValues = new ArrayList<>(statuses.length);
                    for (Order.OrderStatus status : statuses) {
                        statusValues.add(status.getValue());
                    }
                    return AppSession.INSTANCE.getDefault().getOrdersByTime(restaurant.getId(), statusValues, selectedTime);
                })
                .subscribe(this::onDoneOrdersLoaded, this::onDoneOrdersFailed);
    }

    /**
     * Returns a cached view, or looks it up in the root view and caches it if found. Before the
     * view exists, or after it is destroyed, it returns null and caches nothing.
     */
    public View findCachedViewById(int id) {
        Map<Integer, View> cache = cachedViews;
        View view = cache.get(id);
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
        // Clears the cache so a recreated view is not served stale views from the previous one.
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        cachedViews.clear();
    }

    /**
     * Called after each successful load of either list; its body is empty.
     */
    public final void onOrdersUpdated() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orders;
    }

    /**
     * The private constructor limits creation to the FACTORY instance.
     */
    public static final class Factory {
        private Factory() {
        }

        public final OrderListFragment create(String categoryId) {
            OrderListFragment fragment = new OrderListFragment();
            Bundle bundle = new Bundle();
            // initData reads this value; passing null makes the fragment fall back to the Created
            // tab.
            bundle.putString(KEY_CATEGORY_ID, categoryId);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
