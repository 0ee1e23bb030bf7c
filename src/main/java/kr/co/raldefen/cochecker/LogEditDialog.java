/*
 * Shows a saved log's title and memo for editing and hands the result back to the activity that
 * started it. Values arrive and leave as intent extras under the TITLE, MEMO and FILE_NAME keys,
 * which the caller uses as well.
 */
package kr.co.raldefen.cochecker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class LogEditDialog extends Activity
{
	final static String TITLE		= "title";
	final static String MEMO		= "memo";
	final static String FILE_NAME	= "file name";

	private String memo, fileName;
	private EditText titleEdit, memoEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MainActivity.adjustFontScale(this);
		setContentView(R.layout.log_edit_dialog);

		Intent intent		= getIntent();
		String title		= intent.getStringExtra(TITLE);
		memo				= intent.getStringExtra(MEMO);
		fileName			= intent.getStringExtra(FILE_NAME);

		titleEdit			= findViewById(R.id.titleEdit);
		titleEdit.setText(title);
		memoEdit			= findViewById(R.id.memoEdit);
		memoEdit.setText(memo);
	}

	/**
	 * Returns the edited texts together with the file name as received, so the caller can tell
	 * which log to rewrite.
	 */
	public void doneClick(View v)
	{
		Intent intent			= new Intent();
		intent.putExtra(TITLE, titleEdit.getText().toString());
		intent.putExtra(MEMO, memoEdit.getText().toString());
		intent.putExtra(FILE_NAME, fileName);
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}

	/**
	 * The cancelled result carries no intent, so the caller gets no data back.
	 */
	public void cancelClick (View v)
	{
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

}
