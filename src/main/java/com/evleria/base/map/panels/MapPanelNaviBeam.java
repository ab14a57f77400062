/*
 * Draws a route progress bar, horizontal or vertical, split into coloured segments with a car icon
 * at the travelled fraction. Segment lengths are fractions of the whole route, built either from
 * the navigation line's link parameters or from a BeamClass TMC list, and each link code picks one
 * of four colours. loadRouteSegments runs when the panel is shown and on each tile data callback,
 * and it refreshes progress first. While the arrays are being rebuilt the updating flag stops
 * onDraw's segment loop. When active, onDraw adds the background, a gray track and the car;
 * segments the car has already passed are left out.
 */
package com.evleria.base.map.panels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.maplet.DataListener;
import com.evleria.navi.newClass.LinkParameters;
import com.evleria.navi.pub.BeamClass;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.Tmc;

import java.util.List;

@SuppressLint({ "DrawAllocation" })
public class MapPanelNaviBeam extends View implements DataListener
{
	// The initial ratios sum to 1.0, but segmentCount starts at 0, so none of them is drawn until
	// a rebuild.
	public float[] segmentRatios = { 0.1f, 0.2f, 0.4f, 0.2f, 0.003f, 0.097f };
	public int[] segmentColors = { Color.RED, Color.BLACK, Color.GREEN, Color.RED, Color.YELLOW, Color.BLUE };
	
	private int colorYellow = Color.rgb(0xff, 0xd6, 0x00);
	private int colorOrange = Color.rgb(0xff, 0x6d, 0x00);
	private int colorGreen = Color.rgb(0x9c, 0xcc, 0x65);
	private int colorGray = Color.rgb(0xbe, 0xbe, 0xbe);
	private int colorBlue = Color.rgb(0x2e, 0x82, 0xff);

	// Number of filled entries in the two arrays; the arrays can be longer because merged links
	// leave unused slots.
	private int segmentCount = 0;

	// Travelled fraction of the route, 0 at the start; onDraw multiplies it by the drawable
	// segment length.
	public float progress = 0.0f;

	private Drawable carDrawable = null;
	private Drawable headBgDrawable = null;

	// One twentieth of the car width, the unit for all padding; a 40-pixel car gives 2 pixels.
	private float unitSize = 0.0f;

	private int screenWidth = 0;
	private int screenHeight = 0;

	private boolean horizontal = false;
	private boolean active = true;
	
	// Padding in units: the track is inset 2 of these units on each side of its cross axis.
	private int beamWidthUnits = 2;
	
	// Set while segmentRatios and segmentColors are replaced, so the draw loop stops early instead
	// of reading them.
	private boolean updating = false;

	public MapPanelNaviBeam(Context context)
	{
		super(context);

		carDrawable = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_navi_bean_car);
		headBgDrawable = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_panel_head_bg_horizontal);

		screenWidth = EnaviAplication.getInstance().getResources().getDisplayMetrics().widthPixels;
		screenHeight = EnaviAplication.getInstance().getResources().getDisplayMetrics().heightPixels;

		unitSize = carDrawable.getIntrinsicWidth() / 20.0f;
	}

	public void setHorizontal(boolean horizontal)
	{
		this.horizontal = horizontal;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (active)
		{
			// The across-size is the car size plus 8 units and the along-size is the screen's
			// shorter side minus the head background width and 2.5 car widths. For example 1080 -
			// 200 - 100 = 780 pixels; vertical mode swaps the two.
			heightMeasureSpec = MeasureSpec.getSize((int) (carDrawable.getIntrinsicHeight() + 4 * beamWidthUnits * unitSize));
			if (!horizontal)
			{
				heightMeasureSpec = MeasureSpec.getSize((int) (((screenWidth > screenHeight) ? screenHeight : screenWidth) - headBgDrawable.getIntrinsicWidth() - 2.5 * carDrawable.getIntrinsicWidth()));
			}

			widthMeasureSpec = MeasureSpec.getSize((int) (((screenWidth > screenHeight) ? screenHeight : screenWidth) - headBgDrawable.getIntrinsicWidth() - 2.5 * carDrawable.getIntrinsicWidth()));
			if (!horizontal)
			{
				widthMeasureSpec = MeasureSpec.getSize((int) (carDrawable.getIntrinsicWidth() + 4 * beamWidthUnits * unitSize));
			}
		}

		// When inactive, the incoming measure values are passed through unchanged.
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		Paint paint = new Paint();

		// Background bitmap is decoded on each draw and recycled once the nine-patch has been
		// drawn.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ui_navi_beam_rect);
		
		if (active)
		{
			// Vertical mode leaves room for the car at the bottom; horizontal mode starts the
			// background just before the car's width.
			if (!horizontal)
				drawNinePatch(canvas, bitmap,
						new Rect(0, 0, getWidth(), (int) (getHeight() + beamWidthUnits  * unitSize - carDrawable.getIntrinsicHeight())));
			else drawNinePatch(canvas,
					bitmap,
					new Rect((int) (carDrawable.getIntrinsicWidth() - beamWidthUnits * unitSize), 0, getWidth(), getHeight()));
		}
		bitmap.recycle();

		paint.setColor(colorGray);
		paint.setStyle(Paint.Style.STROKE);

		if (active)
		{
			if (!horizontal)
			{
				// The gray track spans the full route length, under the coloured segments that are
				// drawn over it.
				paint.setStrokeWidth(getWidth() - beamWidthUnits * 4 * unitSize);
				canvas.drawLine(getWidth() / 2, beamWidthUnits * 2 * unitSize, getWidth() / 2, getHeight() - beamWidthUnits * 2 * unitSize - carDrawable.getIntrinsicHeight(), paint);
			}
			else
			{
				paint.setStrokeWidth(getHeight() - beamWidthUnits * 4 * unitSize);
				canvas.drawLine(carDrawable.getIntrinsicWidth() + beamWidthUnits * 2 * unitSize, getHeight() / 2, getWidth() - beamWidthUnits * 2 * unitSize, getHeight() / 2, paint);
			}
		}

		float segmentLength = 0;

		if (active)
		{
			// Usable length along the bar: minus the car size and 6 units when active, minus 8
			// units when inactive.
			segmentLength = getWidth() - carDrawable.getIntrinsicWidth() - beamWidthUnits * 3 * unitSize;
			if (!horizontal)
				segmentLength = getHeight() - carDrawable.getIntrinsicHeight()  - beamWidthUnits * 3 * unitSize;
		}
		else
		{
			segmentLength = getWidth() - beamWidthUnits * 4 * unitSize;
			if (!horizontal)
				segmentLength = getHeight() - beamWidthUnits * 4 * unitSize;
		}

		float currentSegmentPos = 0;

		float bitmapLength = carDrawable.getIntrinsicWidth() + 11 * unitSize;

		try
		{
			float sX, eX, sY, eY, segmentRatioCount = 0;

			for (int i = 0; i < segmentCount && !updating; i++)
			{
				if (active)
				{
					// Segments already passed are not drawn
					if (segmentRatios[i] + segmentRatioCount < progress)
					{
						segmentRatioCount += segmentRatios[i];
						continue;
					}

					else if (segmentRatios[i] + segmentRatioCount >= progress && segmentRatioCount <= progress)
					{
						currentSegmentPos = progress * segmentLength;
						if (!horizontal)
							currentSegmentPos = progress * segmentLength;
					}
					else
					{
						currentSegmentPos = segmentRatioCount * segmentLength;
						if (!horizontal)
							currentSegmentPos = segmentRatioCount * segmentLength;
					}
				}
				else
				{
					currentSegmentPos = segmentRatioCount * segmentLength;
					if (!horizontal)
						currentSegmentPos = segmentRatioCount * segmentLength;
				}

				// segmentRatioCount becomes this segment's end fraction, used for the end
				// coordinate below.
				segmentRatioCount += segmentRatios[i];

				paint.setColor(segmentColors[i]);
				paint.setStyle(Paint.Style.STROKE);

				if (active)
				{
					if (!horizontal)
					{
						paint.setStrokeWidth(getWidth() - beamWidthUnits * 4 * unitSize);

						sX = getWidth() / 2;
						eX = getWidth() / 2;

						// Vertical bars grow upwards: positions are subtracted from the view
						// height, leaving the car's height free at the bottom.
						sY = getHeight() - (currentSegmentPos + 1 * beamWidthUnits * unitSize + carDrawable.getIntrinsicHeight());
						eY = getHeight() - (segmentRatioCount * segmentLength + 1 * beamWidthUnits * unitSize + carDrawable.getIntrinsicHeight());

						canvas.drawLine(sX, sY, eX, eY, paint);
					}
					else
					{
						paint.setStrokeWidth(getHeight() - beamWidthUnits * 4 * unitSize);

						sX = beamWidthUnits * 1 * unitSize + currentSegmentPos + carDrawable.getIntrinsicWidth();
						eX = beamWidthUnits * 1 * unitSize + segmentRatioCount * segmentLength + carDrawable.getIntrinsicWidth();

						sY = getHeight() / 2;
						eY = getHeight() / 2;

						canvas.drawLine(sX, sY, eX, eY, paint);
					}
				}
				else
				{
					if (!horizontal)
					{
						paint.setStrokeWidth(getWidth() - beamWidthUnits * 4 * unitSize);

						sX = getWidth() / 2;
						eX = getWidth() / 2;

						sY = getHeight() - (currentSegmentPos + 1 * beamWidthUnits * unitSize);
						eY = getHeight() - (segmentRatioCount * segmentLength + 1 * beamWidthUnits * unitSize);

						canvas.drawLine(sX, sY, eX, eY, paint);
					}
					else
					{
						paint.setStrokeWidth(getHeight() - beamWidthUnits * 4 * unitSize);

						// Inactive bars have no car, so horizontal segments start after 4 units of
						// padding.
						sX = (int) (beamWidthUnits * 2 * unitSize + currentSegmentPos);
						eX = beamWidthUnits * 2 * unitSize + segmentRatioCount * segmentLength;

						sY = getHeight() / 2;
						eY = getHeight() / 2;

						canvas.drawLine(sX, sY, eX, eY, paint);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Outside a rebuild, an error ends the draw before the car; during a rebuild it is
			// swallowed and the car is still drawn.
			if(!updating){
				e.printStackTrace();
				return;
			}
		}

		if (active)
		{
			// The car bitmap is decoded on each draw; vertical mode draws a copy rotated by -90
			// degrees.
			Bitmap bitmapNaviBeamCar = BitmapFactory.decodeResource(getResources(), R.drawable.ui_navi_bean_car);

			if (!horizontal)
			{
				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.setRotate(-90);
				Bitmap bitmap2 = Bitmap.createBitmap(bitmapNaviBeamCar, 0, 0, bitmapNaviBeamCar.getWidth(),
						bitmapNaviBeamCar.getHeight(), matrix, true);
				// The car's leading edge is placed at progress times the segment length, plus the
				// 2-unit offset.
				canvas.drawBitmap(bitmap2, beamWidthUnits * 2 * unitSize, getHeight() - (progress * segmentLength + 1 * beamWidthUnits * unitSize) - carDrawable.getIntrinsicHeight(), paint);
			}
			else
				canvas.drawBitmap(bitmapNaviBeamCar, progress * segmentLength + 1 * beamWidthUnits * unitSize, beamWidthUnits * 2 * unitSize, paint);
		}
	}

	public void updateProgress()
	{
		try {
			// Remaining distance is the table entry at the next bound point plus the straight
			// distance from the bound position to that point.
			double leftDis = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviToEndDis()[NaviManager.getInstance().getNaviInterface().VNInterfaceGetBingNextPoint()];
		
			leftDis += GisToolSet.GetLonLatDist(NaviManager.getInstance().getNaviInterface().VNInterfaceGetBindPos(), (GemoPoint)NaviManager.getInstance()
					.getNaviInterface().VNInterfaceGetNaviLine().get(NaviManager.getInstance().getNaviInterface().VNInterfaceGetBingNextPoint()));
		
			// Example: total 10000, table entry 6000 and gap 500 give 1 - 6500/10000 = 0.35.
			// Negative results become 0, and any exception leaves progress unchanged.
			progress = (float)(1 - (leftDis / (NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviToEndDis()[0] * 1.0f)));
			if(progress < 0){
				progress = 0;
			}
			postInvalidate();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean updateSegments(BeamClass beanClass)
	{
		boolean ret = true;

		// Returns false for a null input or list, and for any exception while building.
		if (beanClass != null && beanClass.mTmcList != null)
		{
			try {
				updating = true;
				// Arrays are sized to the list length; merging and null entries can leave trailing
				// slots unused.
				segmentRatios = new float[beanClass.mTmcList.size()];
				segmentColors = new int[beanClass.mTmcList.size()];
				segmentCount = 0;

				int evtCode = -1;

				for (int i = 0; i < beanClass.mTmcList.size(); i++)
				{
					Tmc tmc = beanClass.mTmcList.get(i);
					
					if (tmc != null)
					{
						int tmcCode = tmc.m_iEvtCode;

						// Merge into the previous segment while it has the same code and is still short
						if (tmcCode == evtCode && segmentRatios[segmentCount - 1] <= 0.2)
						{
							// Each entry's share is its m_iDest over the beam's m_Dest, computed
							// in float to avoid integer division.
							segmentRatios[segmentCount - 1] = segmentRatios[segmentCount - 1] + tmc.m_iDest * 1.0f / beanClass.m_Dest;
						}
						else
						{
							// Codes 124, 108 and 101 get green, yellow and orange; every other
							// code gets blue.
							evtCode = tmcCode;
							
							if(tmcCode == 124){
								segmentCount++;
	
								segmentRatios[segmentCount - 1] = tmc.m_iDest * 1.0f / beanClass.m_Dest;
								segmentColors[segmentCount - 1] = colorGreen;
							}
							else if(tmcCode == 108){
								segmentCount++;

								segmentRatios[segmentCount - 1] = tmc.m_iDest * 1.0f / beanClass.m_Dest;
								segmentColors[segmentCount - 1] = colorYellow;
							}
							else if(tmcCode == 101){
								segmentCount++;

								segmentRatios[segmentCount - 1] = tmc.m_iDest * 1.0f / beanClass.m_Dest;
								segmentColors[segmentCount - 1] = colorOrange;
							}
							else{
								segmentCount++;

								segmentRatios[segmentCount - 1] = tmc.m_iDest * 1.0f / beanClass.m_Dest;
								segmentColors[segmentCount - 1] = colorBlue;
							}
							
						}
					}
				}
				
				updating = false;
				postInvalidate();

			} catch (Exception e) {
				ret = false;
				e.printStackTrace();
			}
		}
		else
		{
			ret = false;
		}

		return ret;
	}

	public void loadRouteSegments()
	{
		List<LinkParameters> linkParameters = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviLineParameters();

		if (linkParameters != null)
		{
			// Progress is refreshed first, so the redraw posted at the end uses the current
			// travelled fraction.
			updateProgress();
			updating = true;
			segmentRatios = new float[linkParameters.size()];
			segmentColors = new int[linkParameters.size()];
			segmentCount = 0;
			float ration = 0;
			int code = 0;
			int evtCode=-1; // no link read yet: the first link opens the first segment
			for(int i = 0; i < linkParameters.size(); i++)
			{
				LinkParameters para = linkParameters.get(i);
				if(para != null)
				{					
					 code = NaviManager.getInstance().getMap().getTileIndex(para.m_iTmcCode,para.m_iLocal);
					 // This slot is not yet written in the fresh array, so ration starts at 0 and
					 // ends up as just this link's share.
					 ration = segmentRatios[segmentCount];
					 // Share is the drop in distance-to-end across the link over entry 0: 8000 -
					 // 7000 over 10000 gives 0.1.
					 ration += (NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviToEndDis()[para.m_iStart] - NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviToEndDis()[para.m_iEnd]) / (NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviToEndDis()[0] * 1.0f);
					 
					 // Uses the same merge rule and colour choice as updateSegments, with the code
					 // looked up from the link's TMC and local values.
					 if(code == evtCode && segmentRatios[segmentCount - 1] <= 0.2)
					 {
						 segmentRatios[segmentCount - 1] += ration;
					 }
					 else
					 {
						 evtCode = code;							 
						 if(code == 124)
						 {
							segmentCount++;
							segmentRatios[segmentCount - 1] = ration;
							segmentColors[segmentCount - 1] = colorGreen;
						 }
						 else if(code == 108)
						 {
							segmentCount++;
							segmentRatios[segmentCount - 1] = ration;
							segmentColors[segmentCount - 1] = colorYellow;
						 }
						 else if(code == 101)
						 {
							segmentCount++;
							segmentRatios[segmentCount - 1] = ration;
							segmentColors[segmentCount - 1] = colorOrange;
						 }else
						 {
							segmentCount++;
							segmentRatios[segmentCount - 1] = ration;
							segmentColors[segmentCount - 1] = colorBlue;
						 }							 
					 }
				}						
			}
			updating = false;
			postInvalidate();
		}
	}

	@Override
	public void onData(int level)
	{
		// Every tile data callback rebuilds the segments; the level argument is not used.
		loadRouteSegments();
		Log.d("beamdebug", " Traffic Data Reset");
	}

	public void drawNinePatch(Canvas canvas, Bitmap bitmap, Rect pos)
	{
		// Stretches the bitmap into pos using the nine-patch chunk embedded in the bitmap.
		NinePatch patch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
		patch.draw(canvas, pos);
	}

	public void show(Activity mapActivity)
	{
		if (mapActivity != null && getVisibility() != View.VISIBLE)
		{
			// The tile listener is added before the first load so later traffic data triggers
			// rebuilds.
			NaviManager.getInstance().getMap().addTileListener(this);
			loadRouteSegments();
			setVisibility(View.VISIBLE);
		}
	}

	public void hide(Activity mapActivity)
	{
		if (mapActivity != null && getVisibility() == View.VISIBLE)
		{
			// Dropping the arrays and count means a later draw finds no segments to index; show
			// rebuilds them.
			segmentRatios =null;
			segmentColors = null;
			segmentCount = 0;
			NaviManager.getInstance().getMap().removeTileListener(this);
			setVisibility(View.INVISIBLE);
		}
	}
}
