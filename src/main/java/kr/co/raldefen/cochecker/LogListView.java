/*
 * Lists saved logs by file name and lets the user switch between viewing them and deleting or
 * editing them. The mode is kept in the static bViewMode, which LogListAdapter also reads and may
 * reset. For that reason the label on viewEditButton is reapplied in onCreate and onResume, and
 * the adapter is refreshed after each toggle. Editing reads the log and starts LogEditDialog for a
 * result. On success it reads the file again, stores the new title and memo, and saves it under
 * the same name.
 */
package kr.co.raldefen.cochecker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public class LogListView extends Activity
{
	/**
	 * Request code that onActivityResult matches to pick out results from LogEditDialog.
	 */
	static final int		LOG_EDIT_ACTIVITY	= 1;

	ArrayList<LogListItemData>
							logItemDataList;
	LogListAdapter			logListAdapter		= null;
	// true: normal view, false: view with delete/edit button
	static boolean bViewMode = true;
	/**
	 * Static like bViewMode so that LogListAdapter can relabel it.
	 */
	static Button viewEditButton;

	/** Called when the activity is first created. */
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MainActivity.adjustFontScale(this);
		setContentView(R.layout.log_list);

		logItemDataList		= new ArrayList<LogListItemData>();

		for (String filename : Samples.getSampleFileList(this))
			logItemDataList.add(new LogListItemData(filename));

		logListAdapter		= new LogListAdapter(this, R.layout.log_list_item, logItemDataList);
		ListView listView	= findViewById(R.id.logsList);
		listView.setAdapter(logListAdapter);

		viewEditButton = findViewById(R.id.LogEditBtn);
		if (bViewMode)
			viewEditButton.setText(getString(R.string.edit));
		else
			viewEditButton.setText(getString(R.string.done));

		viewEditButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				// toggle
				bViewMode = !bViewMode;
				if (bViewMode)
					((Button) v).setText(getString(R.string.edit));
				else
					((Button) v).setText(getString(R.string.done));

				logListAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onBackPressed ()
	{
		// Leaving the list returns the next visit to view mode.
		bViewMode = true;
		super.onBackPressed();
	}

	@Override
	public void onResume ()
	{
		super.onResume();

		// bViewMode is static and may have been changed by LogListAdapter, so the label is synced
		// again here.
		if (bViewMode)
			viewEditButton.setText(getString(R.string.edit));
		else
			viewEditButton.setText(getString(R.string.done));

		logListAdapter.notifyDataSetChanged();
	}

	public void startLogEditDialog (String fileName)
	{
		// Returns without opening the dialog when the file cannot be read.
		Samples samples_temp = Samples.readToDiskWithFileName(this, fileName);
		if (samples_temp == null) return;

		Intent intent		= new Intent(this, LogEditDialog.class);
		intent.putExtra(LogEditDialog.TITLE, samples_temp.title);
		intent.putExtra(LogEditDialog.MEMO, samples_temp.memo);
		intent.putExtra(LogEditDialog.FILE_NAME, fileName);

		startActivityForResult(intent, LOG_EDIT_ACTIVITY);
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK && requestCode == LOG_EDIT_ACTIVITY)
		{
			String filename		= data.getStringExtra(LogEditDialog.FILE_NAME);
			String title		= data.getStringExtra(LogEditDialog.TITLE);
			String memo			= data.getStringExtra(LogEditDialog.MEMO);

			// Reads the file again and changes only its title and memo before saving under the
			// same name.
			Samples samples_temp = Samples.readToDiskWithFileName(this, filename);
			samples_temp.title			= title;
			samples_temp.memo			= memo;
			samples_temp.saveToDiskWithFileName(filename);

			// Invalidating makes the list bind its rows again, and each row reloads its title from
			// disk.
			logListAdapter.notifyDataSetInvalidated();
		}

		super.onActivityResult (requestCode, resultCode, data);
	}

	String getLogTitle (String fileName)
	{
		// A file that cannot be read is listed with no title.
		Samples samples_temp = Samples.readToDiskWithFileName(this, fileName);
		return samples_temp == null ? "" : samples_temp.title;
	}
}
