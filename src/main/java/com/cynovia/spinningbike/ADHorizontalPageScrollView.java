package com.cynovia.spinningbike;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Snaps to whole pages when a touch ends and remembers the page it settled on.
 */
public class ADHorizontalPageScrollView extends HorizontalScrollView {

	private int mCurrentPage = 0;
	
	public ADHorizontalPageScrollView(Context context) {
		super(context);
		init();
	}

	public ADHorizontalPageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ADHorizontalPageScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Snap only when the finger lifts. Returning false below still lets the base class
				// handle every event.
				if(event.getAction()==MotionEvent.ACTION_UP){
					// get the x position of the stoped scrolled view
					float x=getScrollX();
					// get the width of each sub view in the scroll view
					float viewWidth=0;
					// count of the pages in the scroll view
					float numberOfPages = 1;
					if (getChildCount() > 0) {
						// Only get views for the first child
						View view = getChildAt(0); 
						if (view.getClass() == ViewGroup.class) {
							ViewGroup sub = (ViewGroup) view;
							numberOfPages = sub.getChildCount();
						}
					}
					// get the width of each page
					viewWidth=getMeasuredWidth() / numberOfPages;
					float pagePosition= x / viewWidth;
		 
					float scrollX=0;
		 
		 
					// if scrolled more than half a page, snap to the next page, else snap back to the current one
		 
					if(pagePosition - (int)pagePosition > 0.5)
					{
						scrollX=( ( (int)pagePosition + 1 ) * viewWidth);
						mCurrentPage = (int)pagePosition + 1;
					}
					else
					{
						scrollX=((int)pagePosition) * viewWidth;
						mCurrentPage = (int)pagePosition;
					}
		 
					scrollTo((int) scrollX,0);
				}
		 
				return false;
			}
		});
	}
	
	/**
	 * Left empty, so the base class's scroller-driven animation steps do not run. Movement comes
	 * only from direct scrolls such as scrollTo.
	 */
	@Override  
	public void computeScroll() {
		
	}
	
	public int getCurrentPage() {
		return mCurrentPage;
	}
	
}
