package ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One column of ADCPage02's chart: three bars for time, distance and calories (sadi 3), or one bar
 * in the drawable rds (sadi 1), each scaled against the static maxima that ADCPage02 sets.
 */
public class HistogramView extends View {
	/** The highest time, distance and calories of the columns shown. */
	public static double[] maxvalues = new double[3];

	private static final int[] COLORS = { Color.rgb(0x00, 0xa0, 0x00), Color.rgb(0xf5, 0x5d, 0x4f), Color.rgb(0x77, 0x6b, 0x5f) };

	private final Paint mPaint = new Paint();
	private int mSadi = 3;
	private double[] mValues = new double[3];
	private int mRds;

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start(int flag, int sadi, double d01, double d02, double d03, int m01, int m02, int m03, int rds) {
		mSadi = sadi;
		mValues = new double[] { d01, d02, d03 };
		mRds = rds;
		invalidate();
	}

	private int top(double value, double max) {
		return max > 0 ? getHeight() - (int) (getHeight() * value / max) : getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		if (mSadi == 1) {
			Drawable bar = getResources().getDrawable(mRds);
			bar.setBounds(w / 4, top(mValues[0], maxvalues[0]), w * 3 / 4, getHeight());
			bar.draw(canvas);
			return;
		}
		for (int i = 0; i < 3; i++) {
			mPaint.setColor(COLORS[i]);
			canvas.drawRect(w * (i + 1) / 5, top(mValues[i], maxvalues[i]), w * (i + 2) / 5, getHeight(), mPaint);
		}
	}
}
