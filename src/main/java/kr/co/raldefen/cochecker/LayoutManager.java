/*
 * Turns fixed per-object screen ratios into pixel positions and sizes for two orientations, and
 * returns the set that matches the current orientation. The constructor normalises the display so
 * screenWidth is the short side and screenHeight the long side. It registers one ObjectInfo per
 * ObjectID through setObjectPos, then has each entry compute both its portrait and landscape
 * pixels once. After that, getX, getY, getSize, getTextSize and getGraphHeight only read stored
 * values and branch on orientation, so setOrientation switches layouts without recomputing
 * anything.
 */
package kr.co.raldefen.cochecker;

import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages size/location of each objects
 * Notice: The viewpoint of the size/location is based on a smartphone,
 * 					 this neccesarily need two orientation value for layouts, which are portrait and landscape.
 */
class LayoutManager
{
	/**
	 * Keys for objectInfoMap; the constructor registers every value, so each lookup finds an
	 * entry.
	 */
	public enum ObjectID
	{
		BACKGROUND, RECORD_BTN, HOLD_BTN, LOGS_BTN, MAX_BTN,
		GRAPH_BTN, INFO_BTN, SETTINGS_BTN, AUDIO_CONNECT_IMG, RECORD_TXT,
		NUMBER_TXT, MAX_TXT, UNIT_TXT, HOLD_TXT, DANGER_TXT,
		SCREEN_IMG, LOG_EDIT_MODAL, CALIBRATE_TXT, PROGRESS_BAR, DEBUG_TXT
	}

	public enum Orientation
	{
		LANDSCAPE, PORTRAIT
	}

	/**
	 * Holds one object's eight fractions of the screen and the pixels derived from them. The
	 * constructor takes portrait x, y, width and height first, then landscape x, y, width and
	 * height, in the same order as each setObjectPos row.
	 */
	private class ObjectInfo
	{
		double	portrait_x_ratio, portrait_y_ratio, portrait_w_ratio, portrait_h_ratio,
						landscape_x_ratio, landscape_y_ratio, landscape_w_ratio, landscape_h_ratio;
		float	portrait_x, portrait_y, landscape_x, landscape_y;
		int		portrait_w, portrait_h, landscape_w, landscape_h;

		ObjectInfo (double px_rt, double py_rt, double pw_rt, double ph_rt,
					double lx_rt, double ly_rt, double lw_rt, double lh_rt)
		{
			portrait_x_ratio		= px_rt;
			portrait_y_ratio		= py_rt;
			portrait_w_ratio		= pw_rt;
			portrait_h_ratio		= ph_rt;
			landscape_x_ratio		= lx_rt;
			landscape_y_ratio		= ly_rt;
			landscape_w_ratio		= lw_rt;
			landscape_h_ratio		= lh_rt;
		}

		/**
		 * Computes both orientations in one call from the normalised sizes. Portrait x and width
		 * scale by the short side and y and height by the long side; landscape does the reverse.
		 * Width and height are truncated to int, while x and y keep their fractions.
		 */
		void calculate (int screenWidth, int screenHeight)
		{
			landscape_x				= (float) (landscape_x_ratio * screenHeight);
			landscape_y				= (float) (landscape_y_ratio * screenWidth);	// swap screenWidth <-> screenHeight
			landscape_w				= (int) (landscape_w_ratio * screenHeight);
			landscape_h				= (int) (landscape_h_ratio * screenWidth);

			portrait_x				= (float) (portrait_x_ratio * screenWidth);
			portrait_y				= (float) (portrait_y_ratio * screenHeight);
			portrait_w				= (int) (portrait_w_ratio * screenWidth);
			portrait_h				= (int) (portrait_h_ratio * screenHeight);
		}
	}

	/**
	 * Filled once in the constructor; a second setObjectPos for the same id would replace the
	 * earlier entry.
	 */
	HashMap<ObjectID, ObjectInfo>	objectInfoMap;
	private Orientation				orientation;
	private int						screenWidth;
	private int						screenHeight;

	/**
	 * Takes the display's width and height. After this block screenHeight holds the longer side
	 * and screenWidth the shorter, and the starting orientation is landscape when the width is
	 * larger.
	 */
	public LayoutManager (int screenWidth, int screenHeight)
	{
		objectInfoMap			= new HashMap<ObjectID, ObjectInfo> ();

		// Input real size pixel comptues the layouts and save them at objectInfoMap
		if (screenWidth > screenHeight)
		{
			this.screenHeight		= screenWidth;
			this.screenWidth		= screenHeight;
			this.orientation		= Orientation.LANDSCAPE;
		} else
		{
			this.screenHeight		= screenHeight;
			this.screenWidth		= screenWidth;
			this.orientation		= Orientation.PORTRAIT;
		}

		//////////////////////// TODO: parameterize these ratio values
		setObjectPos(ObjectID.BACKGROUND			, 0.000, 0.000, 1.000, 1.000, 0.000, 0.000, 1.000, 1.000);

		// Example on a 1080 by 1920 display: portrait x is 0.024 * 1080 = 25.92, width 0.300 *
		// 1080 = 324, and height 0.062 * 1920 = 119.04, truncated to 119. Landscape x is 0.296 *
		// 1920 = 568.32, and height 0.105 * 1080 = 113.4, truncated to 113.
		setObjectPos(ObjectID.LOGS_BTN				, 0.024, 0.325, 0.300, 0.062, 0.296, 0.869, 0.132, 0.105);
		setObjectPos(ObjectID.SETTINGS_BTN			, 0.353, 0.325, 0.300, 0.062, 0.577, 0.869, 0.132, 0.105);
		setObjectPos(ObjectID.INFO_BTN				, 0.680, 0.325, 0.300, 0.062, 0.720, 0.869, 0.132, 0.105);

		setObjectPos(ObjectID.HOLD_BTN				, 0.024, 0.825, 0.219, 0.062, 0.015, 0.869, 0.132, 0.105);
		setObjectPos(ObjectID.RECORD_BTN			, 0.269, 0.825, 0.219, 0.062, 0.155, 0.869, 0.132, 0.105);
		setObjectPos(ObjectID.MAX_BTN				, 0.511, 0.825, 0.219, 0.062, 0.436, 0.869, 0.132, 0.105);
		setObjectPos(ObjectID.GRAPH_BTN				, 0.754, 0.825, 0.219, 0.062, 0.860, 0.869, 0.132, 0.105);

		setObjectPos(ObjectID.AUDIO_CONNECT_IMG		, 0.080, 0.430, 0.050, 0.050, 0.080, 0.100, 0.045, 0.045);
		setObjectPos(ObjectID.SCREEN_IMG			, 0.000, 0.401, 1.000, 0.410, 0.000, 0.000, 1.000, 0.840);
		setObjectPos(ObjectID.RECORD_TXT			, 0.200, 0.430, 0.500, 0.050, 0.250, 0.100, 0.500, 0.100);
		setObjectPos(ObjectID.HOLD_TXT				, 0.650, 0.430, 0.277, 0.050, 0.700, 0.100, 0.230, 0.100);
		setObjectPos(ObjectID.CALIBRATE_TXT			, 0.050, 0.550, 0.900, 0.100, 0.100, 0.300, 0.800, 0.300);
		setObjectPos(ObjectID.PROGRESS_BAR			, 0.050, 0.650, 0.900, 0.085, 0.150, 0.600, 0.800, 0.200);
				// center text
		setObjectPos(ObjectID.NUMBER_TXT			, 0.100, 0.500, 0.800, 0.300, 0.100, 0.220, 0.800, 0.600);
		setObjectPos(ObjectID.DANGER_TXT			, 0.100, 0.480, 0.800, 0.090, 0.100, 0.100, 0.800, 0.300);
		setObjectPos(ObjectID.MAX_TXT				, 0.080, 0.710, 0.400, 0.050, 0.080, 0.650, 0.230, 0.100);
		setObjectPos(ObjectID.UNIT_TXT				, 0.750, 0.640, 0.200, 0.050, 0.580, 0.530, 0.230, 0.100);

		setObjectPos(ObjectID.DEBUG_TXT				, 0.000, 0.750, 1.000, 0.100, 0.000, 0.750, 1.000, 0.100);

		setObjectPos(ObjectID.LOG_EDIT_MODAL		, 0.100, 0.200, 0.800, 0.350, 0.200, 0.000, 0.600, 0.450);

		// Must run after every setObjectPos call; an entry added later would keep zero in all its
		// pixel fields.
		for (Map.Entry<ObjectID, ObjectInfo> entry : objectInfoMap.entrySet())
		{
			entry.getValue().calculate(this.screenWidth, this.screenHeight);
		}
	}

	private void setObjectPos (ObjectID objID, double px_rt, double py_rt, double pw_rt, double ph_rt, double lx_rt, double ly_rt, double lw_rt, double lh_rt)
	{
		objectInfoMap.put(objID, new ObjectInfo(px_rt, py_rt, pw_rt, ph_rt, lx_rt, ly_rt, lw_rt, lh_rt));
	}

	/**
	 * Only selects which precomputed set the getters return; no pixel values are recalculated.
	 */
	public void setOrientation (Orientation orientation)
	{
		this.orientation			= orientation;
	}

	public Orientation getOrientation ()
	{
		return this.orientation;
	}

	public float getX (ObjectID objID)
	{
		ObjectInfo	oinfo			= objectInfoMap.get(objID);

		if (this.orientation == Orientation.PORTRAIT)
			return oinfo.portrait_x;
		else
			return oinfo.landscape_x;
	}

	public float getY (ObjectID objID)
	{
		ObjectInfo	oinfo			= objectInfoMap.get(objID);

		if (this.orientation == Orientation.PORTRAIT)
			return oinfo.portrait_y;
		else
			return oinfo.landscape_y;
	}

	public FrameLayout.LayoutParams getSize (ObjectID objID)
	{
		ObjectInfo	oinfo			= objectInfoMap.get(objID);

		if (this.orientation == Orientation.PORTRAIT)
			return new FrameLayout.LayoutParams(oinfo.portrait_w, oinfo.portrait_h);
		else
			return new FrameLayout.LayoutParams(oinfo.landscape_w, oinfo.landscape_h);
	}

	/**
	 * Button labels are sized from the button height, the calibration text from its width, and
	 * every other object from its height. On a 1080 by 1920 portrait display, LOGS_BTN gives 119 /
	 * 2.6 ≈ 45.8 and CALIBRATE_TXT gives 972 / 16 = 60.75.
	 */
	public float getTextSize (ObjectID objID)
	{
		ObjectInfo	oinfo			= objectInfoMap.get(objID);

		if (objID == ObjectID.RECORD_BTN || objID == ObjectID.MAX_BTN || objID == ObjectID.LOGS_BTN || objID == ObjectID.GRAPH_BTN
				|| objID == ObjectID.HOLD_BTN || objID == ObjectID.SETTINGS_BTN || objID == ObjectID.INFO_BTN)
		{
			if (this.orientation == Orientation.PORTRAIT)
				return oinfo.portrait_h / 2.6F;
			else
				return oinfo.landscape_h / 2.6F;
		}
		else if (objID == ObjectID.CALIBRATE_TXT)
		{
			if (this.orientation == Orientation.PORTRAIT)
				return (float)oinfo.portrait_w / 16;
			else
				return (float)oinfo.landscape_w / 16;
		}
		else
		{
			if (this.orientation == Orientation.PORTRAIT)
				return oinfo.portrait_h / 1.8f;
			else
				return oinfo.landscape_h / 1.8f;
		}
	}

	/**
	 * Portrait scales the long side by 760/1920 and landscape scales the short side by 910/1080,
	 * so a 1080 by 1920 display yields 760 in portrait and 910 in landscape.
	 */
	public int getGraphHeight ()
	{
		if (this.orientation == Orientation.PORTRAIT)
			return (int) (this.screenHeight * 760.0 / 1920.0);
		else
			return (int) (this.screenWidth * 910.0 / 1080.0);
	}
}
