package com.cynovia.spinningbike.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The incline panel's chart: one line over the route's elevation samples, from the start at the
 * left to the end at the right, the lowest sample at the bottom and the highest at the top.
 */
public class ADElevationChartView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<ADElevationPoint> mPoints = new ArrayList<ADElevationPoint>();

	public ADElevationChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GREEN);
		mPaint.setStrokeWidth(3);
	}

	public void setPoints(List<ADElevationPoint> points) {
		mPoints = points;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = mPoints.size();
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (ADElevationPoint point : mPoints) {
			min = Math.min(min, point.getElevation());
			max = Math.max(max, point.getElevation());
		}
		float margin = mPaint.getStrokeWidth();
		float height = getHeight() - 2 * margin;
		float px = 0, py = 0;
		for (int i = 0; i < n; i++) {
			float x = n > 1 ? getWidth() * i / (float) (n - 1) : getWidth() / 2f;
			float y = margin + (max > min ? (float) (height * (max - mPoints.get(i).getElevation()) / (max - min)) : height / 2f);
			if (i > 0) {
				canvas.drawLine(px, py, x, y, mPaint);
			}
			px = x;
			py = y;
		}
	}
}
