/*
 * Pages through four manual images inside a scroll view. Each page is decoded from its drawable,
 * scaled to MANUAL_WIDTH by MANUAL_HEIGHT without filtering, and shown. The previous and next
 * buttons move manualNum by one, redraw the page, scroll back to the top and hide whichever button
 * would step past either end.
 */
package kr.co.raldefen.cochecker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

public class ManualView extends Activity
{
	ScrollView	scrollView;
	ImageView	manual;

	final int	MANUAL_WIDTH	= 850;
	final int	MANUAL_HEIGHT	= 2200;
	/**
	 * 2200 / 850, about 2.59, the height per unit of width.
	 */
	final double MANUL_RATIO	= MANUAL_HEIGHT / (double)MANUAL_WIDTH;

	int[]		manualFile		= {R.drawable.manual1, R.drawable.manual2, R.drawable.manual3, R.drawable.manual4};
	int			manualNum		= 0;
	/**
	 * Index of the final page, 3 for the four images.
	 */
	int			lastPageNum		= manualFile.length - 1;

	Button nextBtn, prevBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MainActivity.adjustFontScale(this);
		setContentView(R.layout.manual_view);

		scrollView 				= findViewById(R.id.scrollView);
		manual 					= findViewById(R.id.manual);
		Bitmap bitmap 			= Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), manualFile[manualNum]), MANUAL_WIDTH, MANUAL_HEIGHT, false);
		manual.setImageBitmap(bitmap);

		prevBtn					= findViewById(R.id.prevPage);
		// The listener reads nextBtn, which is assigned below; onCreate finishes before any click
		// can run.
		prevBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				manualNum--;
				Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), manualFile[manualNum]), MANUAL_WIDTH, MANUAL_HEIGHT, false);
				manual.setImageBitmap(bitmap);

				// Scrolls back to the top so a new page starts at its beginning rather than at the
				// old scroll position.
				scrollView.scrollTo(0, 0);

				prevBtn.setVisibility(manualNum == 0 ? View.INVISIBLE : View.VISIBLE);
				nextBtn.setVisibility(manualNum == lastPageNum ? View.INVISIBLE : View.VISIBLE);
			}
		});

		nextBtn					= findViewById(R.id.nextPage);
		nextBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				manualNum++;
				Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), manualFile[manualNum]), MANUAL_WIDTH, MANUAL_HEIGHT, false);
				manual.setImageBitmap(bitmap);

				scrollView.scrollTo(0, 0);

				prevBtn.setVisibility(manualNum == 0 ? View.INVISIBLE : View.VISIBLE);
				nextBtn.setVisibility(manualNum == lastPageNum ? View.INVISIBLE : View.VISIBLE);
			}
		});

		// Hiding the button at each end keeps manualNum within 0 to lastPageNum, because an
		// invisible button receives no clicks; at start only next is shown.
		prevBtn.setVisibility(manualNum == 0 ? View.INVISIBLE : View.VISIBLE);
		nextBtn.setVisibility(manualNum == lastPageNum ? View.INVISIBLE : View.VISIBLE);
	}
}
