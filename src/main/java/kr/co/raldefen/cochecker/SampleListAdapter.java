/*
 * Feeds a ListView from a Samples object. Each row's date and time are the recording start plus
 * the sampling interval times the row position, and its value text comes from
 * sampleValueStringAtIndex. Rows therefore show whatever the Samples holds when they are drawn.
 */
package kr.co.raldefen.cochecker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

class SampleListAdapter extends BaseAdapter {
    Samples sampleData;
    LayoutInflater inflater;
    int layout;

    public SampleListAdapter(Context c, int layout, Samples samples) {
        sampleData = samples;
        this.layout = layout;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return sampleData.count();
    }

    @Override
    public String getItem(int i) {
        return sampleData.sampleList.get(i).toString();
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, since rows carry no other key.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // A recycled row is reused as given; only a missing row is inflated from the layout passed
        // to the constructor.
        if (view == null) {
            view = inflater.inflate(layout, parent, false);
        }

        // With a 5 s interval, row 3 is dated 15 s after the start time.
        GregorianCalendar sampleDate = sampleData.sampleDateAtIndex(i);
        String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(sampleDate.getTime());
        String timeString = new SimpleDateFormat("[HH:mm:ss]", Locale.US).format(sampleDate.getTime());

        ((TextView)view.findViewById(R.id.SampleDate)).setText(dateString);
        ((TextView)view.findViewById(R.id.SampleTime)).setText(timeString);
        ((TextView)view.findViewById(R.id.Value)).setText(sampleData.sampleValueStringAtIndex(i));
        return view;
    }
}
