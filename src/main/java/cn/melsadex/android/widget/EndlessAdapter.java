/*
 * Forwards the wrapped adapter's changes through an observer registered in the constructor. The
 * loading flag lets one loader thread run at a time; its result comes back as a Finish posted to
 * the main thread, which clears loading, records whether more pages remain, appends on success and
 * refreshes the list.
 */
package cn.melsadex.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * 无限加载的列表适配器：包裹另一个适配器，在末尾多显示一行“加载中”(pendingResource)。
 * 该行被显示时，在后台线程调用 cacheInBackground 取下一页，返回后在主线程调用 appendCachedData；
 * cacheInBackground 返回 false 或抛出异常后不再显示该行，直到 restartAppending。
 */
public abstract class EndlessAdapter extends BaseAdapter {

	private static final String TAG = "EndlessAdapter";

	private final Context context;
	private final ListAdapter wrapped;
	private final int pendingResource;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Inflated once and reused for every appearance of the pending row.
	 */
	private View pendingView;
	private volatile boolean keepOnAppending = true;
	/**
	 * Touched only on the main thread, in getView and Finish.
	 */
	private boolean loading = false;

	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
		this.context = context;
		this.wrapped = wrapped;
		this.pendingResource = pendingResource;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/** 在后台线程取下一页数据，返回 true 表示还有更多 */
	protected abstract boolean cacheInBackground() throws Exception;

	/** 在主线程把取到的数据加入被包裹的适配器 */
	protected abstract void appendCachedData();

	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	public void restartAppending() {
		keepOnAppending = true;
		notifyDataSetChanged();
	}

	public void stopAppending() {
		keepOnAppending = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// E.g. 20 wrapped items with appending on give 21 rows, position 20 being the pending row.
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	private boolean isPending(int position) {
		return position >= wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return isPending(position) ? null : wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isPending(position) ? -1 : wrapped.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// IGNORE_ITEM_VIEW_TYPE keeps the list from recycling pendingView into a wrapped row.
		return isPending(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isPending(position) && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isPending(position)) {
			return wrapped.getView(position, convertView, parent);
		}
		if (pendingView == null) {
			pendingView = LayoutInflater.from(context).inflate(pendingResource, parent, false);
		}
		// Each appearance of the pending row while no load runs starts a new thread, so reaching
		// the end again fetches the next page.
		if (!loading) {
			loading = true;
			new Thread(loader, TAG).start();
		}
		return pendingView;
	}

	private final Runnable loader = new Runnable() {
		@Override
		public void run() {
			boolean more;
			try {
				more = cacheInBackground();
			} catch (Exception e) {
				Log.w(TAG, "cacheInBackground", e);
				// A failure hides the pending row without calling appendCachedData.
				mainHandler.post(new Finish(false, false));
				return;
			}
			mainHandler.post(new Finish(more, true));
		}
	};

	private class Finish implements Runnable {
		final boolean more, append;

		Finish(boolean more, boolean append) {
			this.more = more;
			this.append = append;
		}

		@Override
		public void run() {
			// Clearing loading lets the next appearance of the pending row start another load.
			loading = false;
			// 先记下结果，appendCachedData 中调用的 stopAppending 优先
			keepOnAppending = more;
			if (append) {
				appendCachedData();
			}
			// Updates the row count for the new keepOnAppending value and the appended items.
			notifyDataSetChanged();
		}
	}
}
