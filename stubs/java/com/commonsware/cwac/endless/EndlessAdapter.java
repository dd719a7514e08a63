// Stand-in for the CWAC EndlessAdapter library (com.commonsware.cwac.endless, not served by Maven Central): only the members this app calls.
// It wraps a ListAdapter and adds one pending row at the end. When that row is first drawn it
// inflates the pending layout and runs cacheInBackground() on a background thread; back on the UI
// thread it calls appendCachedData() and redraws. A false result (or an exception) from
// cacheInBackground() drops the pending row and stops further loading. Changes the wrapped adapter
// announces (notifyDataSetChanged) are passed on to the list, as CWAC's AdapterWrapper does.
package com.commonsware.cwac.endless;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;


public abstract class EndlessAdapter extends BaseAdapter {
	private static final String TAG = "EndlessAdapter";

	private final ListAdapter wrapped;
	private final Context context;
	private final int pendingResource;
	private boolean keepOnAppending = true;
	private View pendingView = null;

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

	/** Loads the next page off the UI thread; returns whether more may follow. */
	protected abstract boolean cacheInBackground() throws Exception;

	/** Adds the page cacheInBackground loaded to the wrapped adapter; runs on the UI thread. */
	protected abstract void appendCachedData();

	private boolean isPendingPosition(int position) {
		return keepOnAppending && position == wrapped.getCount();
	}

	@Override
	public int getCount() {
		return keepOnAppending ? wrapped.getCount() + 1 : wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return position >= wrapped.getCount() ? null : wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position >= wrapped.getCount() ? -1 : wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position >= wrapped.getCount()) {
			return IGNORE_ITEM_VIEW_TYPE;
		}
		return wrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return position < wrapped.getCount() && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isPendingPosition(position)) {
			if (pendingView == null) {
				pendingView = LayoutInflater.from(context).inflate(pendingResource, parent, false);
				new AppendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			return pendingView;
		}
		return wrapped.getView(position, convertView, parent);
	}

	private class AppendTask extends AsyncTask<Void, Void, Boolean> {
		private Exception error = null;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return cacheInBackground();
			} catch (Exception e) {
				error = e;
				return Boolean.FALSE;
			}
		}

		// The row count changes only here, on the UI thread, followed by notifyDataSetChanged,
		// so the list never sees the count change behind its back.
		@Override
		protected void onPostExecute(Boolean more) {
			keepOnAppending = more;
			if (error == null) {
				appendCachedData();
			} else {
				Log.e(TAG, "Exception in cacheInBackground()", error);
			}
			pendingView = null;
			notifyDataSetChanged();
		}
	}
}
