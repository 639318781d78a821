/*
 * Draws an augmented-reality overlay on top of the camera preview of a SatFinderActivity. Each
 * draw reads the view size from the clip bounds and shows a warning string if the activity has no
 * camera. It then draws the equator as a polyline and a labelled marker for the activity's
 * selected satellite. Every position comes from convert_spherical_wsc_to_cartesian_ssc, which
 * projects azimuth and elevation through the activity's camera angles to normalized coordinates
 * that are then scaled to pixels. xsize, ysize and origin are set by drawOverlay before the
 * helpers read them, and _satFocus carries the centre-lock state from one frame to the next.
 */
package com.valnovia.mite.android.app.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.SatFinderActivity;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.model.ScreenCoordinate;

public final class AROverlay extends ImageView {

	/**
	 * When true, drawSats also draws a test marker at every 10-degree step of azimuth 0–350 and
	 * elevation 0–80, labelled with both angles.
	 */
	boolean debug = false;
	/**
	 * Save count from canvas.save() in drawOverlay; drawSatAtCenter restores the canvas to it.
	 */
	int origin;
	/**
	 * Pixel size set on each non-empty draw; the helpers read it, so they depend on drawOverlay
	 * having run first.
	 */
	int xsize;
	int ysize;

	double fov_x = 47;	//Field of view in degrees. Vary with camera
	double fov_y = 75;	// Field of view in degrees. Vary with camera

	// Distance from the screen center within which the satellite locks onto the center,
	// and beyond which a locked satellite is released again.
	private static final double LOCKING_DISTANCE = 0.02;
	private static final double UNLOCKING_DISTANCE = 0.02;
	/**
	 * Supplies the camera angles, the selected satellite, the equator points and the camera handle
	 * read during drawing.
	 */
	SatFinderActivity activity = null;
	/**
	 * While true, the selected satellite is drawn at the screen centre instead of at its projected
	 * position.
	 */
	boolean _satFocus = false;

	public AROverlay(Context context) {
		super(context);
		setup(context);
	}


	public AROverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public AROverlay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup(context);

	}

	/**
	 * The view must be created with a SatFinderActivity as its context, or this cast throws
	 * ClassCastException.
	 */
	private void setup(Context context) {
		activity = (SatFinderActivity) context;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawOverlay(canvas);
	}

	public void drawOverlay(final Canvas canvas) {
		// Get the clip rectangle.
		final Rect clipr = canvas.getClipBounds();

		final int x = clipr.right;
		final int y = clipr.bottom;

		// A zero width or height, for example before layout, skips the whole overlay and keeps the
		// previous sizes.
		if (!((x == 0) || (y == 0))) {
			xsize = x;
			ysize = y;

			final Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			
                /*** Check for existence of Camera, and show string if missing ***/
			if (activity.mCamera == null) {
				paint.setTextSize(xsize / 20);
				paint.setColor(Color.rgb(0xff, 0, 0));
				final String noCamera = MitEApplication.getInstance().getApplicationContext().getString(R.string.hardcoded_str_025);
				final float textWidth = paint.measureText(noCamera);
				// ascent() is negative, so (ysize - ascent) / 2 moves the baseline below the
				// middle by half the text height, which centres the line vertically.
				canvas.drawText(noCamera, ( xsize / 2 ) - ( textWidth / 2f ), ( ysize - paint.ascent() ) / 2f, paint);
			}

			// The equator is drawn before the satellite, so the satellite label sits on top of it.
			origin = canvas.save();
			drawEquator(paint, canvas);
			drawSats(canvas, paint);
		}
	}

	private void drawCompassScale(final Canvas canvas, final Paint paint) {
		paint.setColor(Color.rgb(0x80, 0, 0));
		paint.setTextSize(40f);

		for (int hdg = 0; hdg < 360; hdg += 20) {
			final String txt = String.format("%d\u00b0", hdg);
			final float textWidth = paint.measureText(txt);
			
				final ScreenCoordinate q = convert_spherical_wsc_to_cartesian_ssc(hdg, 0., 
					activity.cameraYaw, activity.cameraPitch, activity.cameraRoll);

			if (q.visible) {
				canvas.drawText(txt, 
						(float)(q.b_x+0.5D)*this.xsize - (textWidth/2F), 
						(float)(q.b_y+0.5D)*this.ysize, 
						paint);
			}
		}
	}

	private void drawSats(final Canvas canvas, final Paint paint) {
		// Integer division comes first: a width of 1080 gives 1080 / 60 = 18, times 5 = 90 pixels.
		paint.setTextSize(xsize / 60 * 5);
		if (debug) {
			for (int az = 0; az < 360; az += 10) {
				for (int el = 0; el < 90; el += 10) {
					drawSat(canvas, paint, az, el, Integer.toString(az), Integer.toString(el));
				}
			}
		}

		final SatDescription sd = activity.sd;
		
			// Nothing is drawn for a header row or for a satellite at or below the horizon.
			if (!(sd.isHeader) && sd.targetEl > 0) {
			final String truePol = Math.abs(sd.satLng)
					+ "° "
					+ ( sd.satLng < 0 ? MitEApplication.getInstance().getApplicationContext().getString(R.string.hardcoded_str_020)
							: MitEApplication.getInstance().getApplicationContext().getString(R.string.hardcoded_str_021) );
			drawSat(canvas, paint, sd.targetAzMag, sd.targetEl, sd.satName, truePol);
		}

	}

	/**
	 * Places the direction 10 units away, rotates it by the angle arguments, and applies a
	 * perspective divide. Visible results have b_x and b_y strictly between -1 and 1, with 0,0 at
	 * the centre. A point behind the camera or outside the field of view comes back not visible at
	 * 0,0.
	 */
	public ScreenCoordinate convert_spherical_wsc_to_cartesian_ssc(double satangle, double satangle_el,
			final double disposition, final double heading, final double pitchangle) {
		// Rectangular 3D
		final float distance = 10f;
		satangle_el = -satangle_el;
		// Azimuth is measured relative to the third argument. Worked case: for azimuth = third
		// argument + 90 and elevation 0, satY is -10 and satX and satZ are about 0.
		double satX = distance * Math.cos(deg_to_rad(satangle_el)) * Math.cos(deg_to_rad(-satangle + disposition));
		double satY = distance * Math.cos(deg_to_rad(satangle_el)) * Math.sin(deg_to_rad(-satangle + disposition));
		double satZ = distance * Math.sin(deg_to_rad(satangle_el));

		// With this fixed at 0, pitchangle2 is 0 and cos_angle is 1, so iny reduces to satZpitch
		// and inz reduces to satYroll.
		final double phone_heading = 0f;
		final double pitchangle2 = Math.sin(deg_to_rad(phone_heading));
		// The fixed 180-degree roll has cos -1 and sin about 0, so the roll step negates X and Y.
		final double roll = deg_to_rad(180);
		final double sin_roll = Math.sin(roll);

		final double pitchangle3 = Math.sin(deg_to_rad(pitchangle));
		final double cos_angle = Math.cos(deg_to_rad(phone_heading));
		final double cos_roll = Math.cos(roll);
		final double cos_pitch = Math.cos(deg_to_rad(pitchangle));

		// Rotates in the Y-Z plane by the fourth argument using polar form. In the worked case
		// hypot is 10 and theta is pi, so with that argument at 0, satYrot is -10.
		final double hypot = Math.sqrt((satY * satY) + (satZ * satZ));
		final double theta = Math.atan2(satZ, satY);
		double satYrot = hypot * Math.cos(theta - deg_to_rad(heading));
		double satZrot = hypot * Math.sin(theta - deg_to_rad(heading));

		// Rotates in the X-Z plane by the fifth argument. In the worked case the roll then turns
		// satYrot -10 into satYroll 10.
		final double satXpitch = pitchangle3 * satZrot + cos_pitch * satX;
		final double satXroll = cos_roll * satXpitch - sin_roll * satYrot;
		final double satYroll = cos_roll * satYrot + sin_roll * satXpitch;
		final double satZpitch = cos_pitch * satZrot - pitchangle3 * satX;

		// *** perform perspective projection ********************
		double inx = satXroll;
		double iny = pitchangle2 * satYroll + cos_angle * satZpitch;
		double inz = satYroll * cos_angle - pitchangle2 * satZpitch;


		// Only points with positive depth are projected. In the worked case inz is 10 and inx and
		// iny are about 0, so the point lands at the centre.
		if (inz > 0) {
			// These half-angles are in degrees. For example, fov_x 47 gives 23.5, and
			// tx = 1 / tan(23.5 deg) is about 2.30.
			final double half_fov_x = fov_x / 2;
			final double half_fov_y = fov_y / 2;

			final double tx = 1 / Math.tan(deg_to_rad(half_fov_x));
			final double ty = 1 / Math.tan(deg_to_rad(half_fov_y));
			inx *= tx / inz;
			iny *= ty / inz;

			// The bounds are strict, so a point exactly on the field-of-view edge counts as not
			// visible.
			if ((inx < 1) && (inx > -1) && (iny < 1) && (iny > -1)) {
				return new ScreenCoordinate(true, inx, iny);
			}

		}
		return new ScreenCoordinate(false, 0, 0);
	}

	/**
	 * Locks to the centre once the normalized distance drops below LOCKING_DISTANCE, and releases
	 * only past UNLOCKING_DISTANCE. For example, b_x 0.01 and b_y 0.01 give about 0.0141, which
	 * locks. A point that is not visible draws nothing and leaves the lock unchanged.
	 */
	private void drawSat(final Canvas canvas, final Paint paint, double satangle, final double satangle_el,
			final String satName, final String truePol) {

		final ScreenCoordinate r = convert_spherical_wsc_to_cartesian_ssc(satangle, satangle_el,
				activity.cameraYaw, activity.cameraPitch, activity.cameraRoll);

		if (r.visible) {
			// Coordinate 0 maps to the view centre and 0.5 maps to the right or bottom edge.
			final double realSatX = xsize * (r.b_x + 0.5);
			final double realSatY = ysize * (r.b_y + 0.5);

			final double distFromCenter = Math.sqrt(Math.pow(r.b_x, 2) + Math.pow(r.b_y, 2));
			
				if (_satFocus) {
					if (distFromCenter > UNLOCKING_DISTANCE) {
						_satFocus = false;
						drawArCircle(paint, canvas, (float) realSatX, (float) realSatY, satName, truePol);
					}else {
						drawSatAtCenter(paint, canvas);
				}
			}else if (distFromCenter < LOCKING_DISTANCE) {
				_satFocus = true;
				drawSatAtCenter(paint, canvas);
			}else {
				drawArCircle(paint, canvas, (float) realSatX, (float) realSatY, satName, truePol);
			}
		}
	}
    /**
     * Reads the satellite from the activity instead of from parameters, and builds its longitude
     * label with literal W or E.
     */
    private void drawSatAtCenter(final Paint paint, final Canvas canvas) {
		final SatDescription sd = activity.sd;
		final Paint p2 = new Paint(paint);
		p2.setStyle(Paint.Style.FILL);
		canvas.restoreToCount(origin);
			
		int highlighted = Color.rgb(243, 108, 30);
		int fillColor = Color.parseColor("#730090b0");
		
		p2.setTextAlign(Paint.Align.CENTER);
			float fontHeight = p2.getTextSize();
			final String truePol = Math.abs(sd.satLng)
					+ "° "
					+ ( sd.satLng < 0 ? "W" : "E" );
			final float textWidth1 = p2.measureText(truePol);
		final float textWidth2 = p2.measureText(sd.satName);

		// The box fits the wider of the two lines, plus 10 pixels of padding on each side.
		final float textWidth = (textWidth1 > textWidth2 ? textWidth1 : textWidth2);
		
			p2.setColor(fillColor);
			// The box runs from 3h+15 to h+5 above the centre, where h is the text size, so both
			// baselines (2h+15 and h+15 above) fall inside it.
			canvas.drawRect(xsize / 2 - textWidth / 2 - 10f, ysize / 2 - fontHeight * 3 - 15f, xsize / 2
					+ textWidth / 2 + 10f, ysize / 2 - fontHeight - 5f, p2);

			p2.setColor(Color.WHITE);
		canvas.drawText(sd.satName, xsize / 2, ysize / 2 - fontHeight * 2f - 15f, p2);
			canvas.drawText(truePol, xsize / 2, ysize / 2 - fontHeight - 15f, p2);

			// Integer division comes first: a width of 1080 gives a radius of 16, and 1440 gives
			// 32. The smaller green dot drawn next leaves a white ring.
			canvas.drawCircle(xsize / 2, ysize / 2, xsize / 720 * 16f, p2);
			p2.setColor(Color.GREEN);
			canvas.drawCircle(xsize / 2, ysize / 2, xsize / 720 * 14f, p2);

	}

	/**
	 * Uses the same box and text layout as drawSatAtCenter, but at the given pixel point with
	 * caller-supplied text and a circleColor dot.
	 */
	protected void drawArCircle(final Paint paint, final Canvas canvas, final float x, final float y, final String satName,
			final String truePol) {
		final Paint p2 = new Paint(paint);
		p2.setStyle(Paint.Style.FILL);
		int circleColor = getResources().getColor(R.color.greenFont);
		int fillColor = getResources().getColor(R.color.arOverlay);
		p2.setTextAlign(Paint.Align.CENTER);
		final float fontHeight = p2.getTextSize();
		final float textWidth1 = p2.measureText(truePol);
		final float textWidth2 = p2.measureText(satName);
		final float textWidth = (textWidth1 > textWidth2 ? textWidth1 : textWidth2);

			p2.setColor(fillColor);
			canvas.drawRect(x - textWidth / 2 - 10f, y - fontHeight * 3 - 15f, x + textWidth / 2 + 10f, y - fontHeight - 5f, p2);

		p2.setColor(Color.WHITE);
		canvas.drawText(satName, x, y - fontHeight * 2f - 15f, p2);
			canvas.drawText(truePol, x, y - fontHeight - 15f, p2);


			p2.setColor(Color.WHITE);
			canvas.drawCircle(x, y, xsize / 720 * 14f, p2);
		
		paint.setStyle(Paint.Style.FILL);
			p2.setColor(circleColor);
			canvas.drawCircle(x, y, xsize / 720 * 12f, p2);



	}

	/**
	 * A segment is drawn only when both ends are above the horizon and both project as visible.
	 * Fewer than two points draws nothing.
	 */
	protected void drawEquator(final Paint paint, final Canvas canvas) {
		final Paint p2 = new Paint(paint);
		p2.setColor(getResources().getColor(R.color.greenFont));
		// Widths below 720 give a stroke width of 0, which Android draws as a hairline.
		p2.setStrokeWidth(xsize / 720 * 5);
		for (int i = 0; i < activity.equatorPoints.length - 1; i++) {
			if (activity.equatorPoints[i].targetEl > 0
					&& activity.equatorPoints[i + 1].targetEl > 0) {
				final ScreenCoordinate r = convert_spherical_wsc_to_cartesian_ssc(activity.equatorPoints[i].targetAzMag,
						activity.equatorPoints[i].targetEl, activity.cameraYaw, activity.cameraPitch,
						activity.cameraRoll);
				final ScreenCoordinate r2 = convert_spherical_wsc_to_cartesian_ssc(activity.equatorPoints[i + 1].targetAzMag, 
						activity.equatorPoints[i + 1].targetEl, activity.cameraYaw, activity.cameraPitch,
					activity.cameraRoll);
				if (r.visible && r2.visible) {
					final float realSatX = (float) (r.b_x + 0.5) * xsize;
					final float realSatY = (float) (r.b_y + 0.5) * ysize;
					final float realSatX2 = (float) (r2.b_x + 0.5) * xsize;
					final float realSatY2 = (float) (r2.b_y + 0.5) * ysize;
					canvas.drawLine(realSatX, realSatY, realSatX2, realSatY2, p2);
			}
		}
	}

	}

	double deg_to_rad(final double angle) {
		return (angle * Math.PI) / 180.0;
	}
}
