/*
 * Binds each log file name to a list row and wires that row's actions. It shares the static
 * bViewMode flag and viewEditButton with LogListView: rows show delete and edit buttons only in
 * edit mode. Tapping a row opens SampleViewController for that file. Edit calls back into the
 * owning activity's startLogEditDialog, and delete removes both the list entry and the stored
 * file.
 */
package kr.co.raldefen.cochecker;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

class LogListAdapter extends BaseAdapter
{
	ArrayList<LogListItemData>	logList;
	int							layout;
	LayoutInflater				inflater;
	final LogListView			mainAcitvity;

	/**
	 * The activity must be a LogListView, otherwise the cast throws ClassCastException.
	 */
	public LogListAdapter (Activity activity, int layout, ArrayList<LogListItemData> logList)
	{
		this.logList			= logList;
		this.layout				= layout;
		this.mainAcitvity		= (LogListView) activity;
		this.inflater			= (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		// When the list becomes empty in edit mode, switches back to view mode and resets the
		// shared button label, so the screen does not stay in edit mode with nothing to edit.
		if (logList.size() == 0 && !LogListView.bViewMode)
		{
			LogListView.bViewMode		= true;
			LogListView.viewEditButton.setText(mainAcitvity.getString(R.string.edit));
		}

		return logList.size();
	}

	@Override
	public String getItem(int position)
	{
		return logList.get(position).fileName;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent)
	{
		final String fileName	= logList.get(pos).fileName;
		View view				= convertView;

		// Reuses a recycled row when given one; listeners are set again on every bind, replacing
		// those left from the row's previous item.
		if (view == null)
			view				= inflater.inflate(layout, parent, false);

		// title
		TextView title = view.findViewById(R.id.LogItemTitle);
		// Reads the log file from disk on each bind to get its title.
		title.setText(mainAcitvity.getLogTitle(fileName));

		// sub tile
		TextView subTitle = view.findViewById(R.id.LogItemSubTitle);
		subTitle.setText(logList.get(pos).fileName);

		Button		deleteButton	= view.findViewById(R.id.LogItemDeleteBtn);
		Button		editButton		= view.findViewById(R.id.LogItemEditBtn);

		if (LogListView.bViewMode)
		{
			deleteButton.setVisibility(View.INVISIBLE);
			editButton.setVisibility(View.INVISIBLE);
		} else
		{
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick (View v)
				{
					// Removes the entry before notifying, so the rows that are bound again get
					// fresh positions; the captured pos is valid only until then.
					logList.remove(pos);
					v.getContext().deleteFile(fileName);
					notifyDataSetChanged();
				}
			});

			editButton.setVisibility(View.VISIBLE);
			editButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick (View v)
				{
					mainAcitvity.startLogEditDialog(logList.get(pos).fileName);
				}
			});
		}

		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				Intent intent		= new Intent(v.getContext(), SampleViewController.class);
				intent.putExtra(SampleViewController.K_FILENAME_EXTRA, fileName);
				v.getContext().startActivity(intent);
			}
		});

		return view;
	}
}
