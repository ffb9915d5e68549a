package ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The average speed line over ADCPage02's columns. text holds each column's distance below the
 * highest average (maxvalues), so it is the point's depth from the top; text001 holds the
 * averages written beside the points.
 */
public class LineChartView extends View {
	public static int[] text = new int[0];
	public static double[] text001 = new double[7];

	public int maxvalues;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.BLUE);
		mPaint.setStrokeWidth(3);
		mPaint.setTextSize(20);
	}

	public void start(int flag) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = text.length;
		float margin = getHeight() / 4f;
		float px = 0, py = 0;
		for (int i = 0; i < n; i++) {
			float x = getWidth() * (i + 0.5f) / n;
			float y = margin + (maxvalues > 0 ? (getHeight() / 2f) * text[i] / maxvalues : getHeight() / 2f);
			if (i > 0) {
				canvas.drawLine(px, py, x, y, mPaint);
			}
			canvas.drawCircle(x, y, 4, mPaint);
			canvas.drawText(String.format("%.1f", text001[i]), x + 6, y - 6, mPaint);
			px = x;
			py = y;
		}
	}
}
