/*
 * Base adapter that shows a diffed list below a fixed number of leading rows that are not list
 * items. Submitted lists go to an AsyncListDiffer, built lazily on first use from the diff
 * callback and the offset. Its updates pass through AdapterListUpdateCallback, which shifts each
 * list index by the offset before notifying the RecyclerView. Item count and item lookup apply the
 * same shift, so list index i sits at adapter position i + itemOffset.
 */
package com.calnevan.restaurant.orderreview;

import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public abstract class OrderReviewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final DiffUtil.ItemCallback<T> diffCallback;
    private final Lazy differ;
    private final int itemOffset;

    // Forwards list updates to the adapter, shifted by the number of leading non-list items.
    private static final class AdapterListUpdateCallback implements ListUpdateCallback {
        private final RecyclerView.Adapter<?> adapter;
        private final int offset;

        public AdapterListUpdateCallback(RecyclerView.Adapter<?> adapter, int offset) {
            this.adapter = adapter;
            this.offset = offset;
        }

        /**
         * Example: with offset 1, an insert at list index 0 is reported at adapter position 1,
         * below the leading row.
         */
        public final int toAdapterPosition(int position) {
            return position + this.offset;
        }

        @Override
        public void onInserted(int position, int count) {
            this.adapter.notifyItemRangeInserted(toAdapterPosition(position), count);
        }

        @Override
        public void onRemoved(int position, int count) {
            this.adapter.notifyItemRangeRemoved(toAdapterPosition(position), count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            this.adapter.notifyItemMoved(toAdapterPosition(fromPosition), toAdapterPosition(toPosition));
        }

        @Override
        public void onChanged(int position, int count, Object payload) {
            this.adapter.notifyItemRangeChanged(toAdapterPosition(position), count, payload);
        }
    }

    /**
     * Constructor for Kotlin default arguments. When bit 2 of mask is set, the given itemOffset is
     * ignored and 1 is used; for example, mask 2 gives offset 1 whatever value was passed.
     */
    public OrderReviewAdapter(DiffUtil.ItemCallback diffCallback, int itemOffset, int mask, DefaultConstructorMarker marker) {
        this(diffCallback, (mask & 2) != 0 ? 1 : itemOffset);
    }

    public OrderReviewAdapter(DiffUtil.ItemCallback<T> diffCallback, int itemOffset) {
        this.diffCallback = diffCallback;
        this.itemOffset = itemOffset;

        final class DifferInitializer extends Lambda<AsyncListDiffer<T>> implements Function0<AsyncListDiffer<T>> {
            DifferInitializer() {
                super(0);
            }

            @Override
            public final AsyncListDiffer<T> invoke() {
                OrderReviewAdapter<T, VH> adapter = OrderReviewAdapter.this;
                return new AsyncListDiffer<>(new AdapterListUpdateCallback(adapter, access$getItemOffset$p(adapter)),
                        new AsyncDifferConfig.Builder<T>(access$getDiffCallback$p(adapter)).build());
            }
        }

        // The differ is built on the first getAsyncDiffer call, and the same instance is reused
        // afterwards.
        this.differ = LazyKt.lazy(new DifferInitializer());
    }

    public static final DiffUtil.ItemCallback access$getDiffCallback$p(OrderReviewAdapter adapter) {
        return adapter.diffCallback;
    }

    public static final int access$getItemOffset$p(OrderReviewAdapter adapter) {
        return adapter.itemOffset;
    }

    private final AsyncListDiffer<T> getAsyncDiffer() {
        return (AsyncListDiffer) this.differ.getValue();
    }

    @Override
    public int getItemCount() {
        // Counts the leading rows too; for example, 5 items with offset 1 gives 6.
        return getAsyncDiffer().getCurrentList().size() + this.itemOffset;
    }

    public final int getDataSize() {
        // Counts list items only, without the leading rows; ReviewsFragment fetches when this is
        // zero.
        return getAsyncDiffer().getCurrentList().size();
    }

    public final T getItem(int position) {
        // Maps an adapter position back to a list index, so positions below itemOffset have no
        // list item and must not be passed in.
        return getAsyncDiffer().getCurrentList().get(position - this.itemOffset);
    }

    public final void submitList(List<? extends T> list) {
        // The differ swaps in the new list once its diff finishes, so the count and items may
        // still reflect the old list right after this call.
        getAsyncDiffer().submitList((List<T>) list);
    }

    public final AsyncListDiffer<T> getDiffer() {
        return getAsyncDiffer();
    }
}
