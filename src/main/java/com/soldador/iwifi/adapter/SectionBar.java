/*
 * Draws a vertical column of index letters and, while a finger is down or moving on it, scrolls a
 * ListView to the section under the finger. Before any touch arrives, setListView must be given a
 * list whose adapter is already set and implements this package's SectionIndexer. One letter
 * height in pixels drives both drawing and hit testing.
 */
package com.soldador.iwifi.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soldador.iwifi.R;

import java.util.List;

public class SectionBar extends View {
 
    private static final char[] INDEX_CHARS = {'#', 'A', 'B', 'C','D','E','F','G','H','I','J','K'};
     

    private ListView listView;
    private SectionIndexer indexer;
    private int baseTextSize = 15;
    /**
     * Starts as 17 dp and is converted to pixels in init, where it also becomes the text size.
     */
    private int itemHeight = baseTextSize + 2;
    private Paint paint;
    private int offsetY;
    private char[] displayWords = null;

    public SectionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
 
    public SectionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
 
    private void init() {
        baseTextSize = dpToPx(baseTextSize, getContext());
        itemHeight = dpToPx(itemHeight, getContext());
        this.paint = new Paint();
        paint.setColor(getResources().getColor(R.color.index_word));
        paint.setTextSize(itemHeight);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        
        displayWords = INDEX_CHARS;
    }
    
    public void setDisplayWords(List<String> words) {
    	// A null or empty list keeps the current letters, and only each word's first character is
    	// used.
    	if (words != null && words.size() > 0) {
	    	int size = words.size();
	    	displayWords = new char[size];
	    	
	    	for(int i=0; i<size; i++) {
	    		displayWords[i] = words.get(i).charAt(0);
	    	}
    	}
    	
    	invalidate();
    }
    
    public void setListView(ListView listView) {
        this.listView = listView;
        ListAdapter adapter = this.listView.getAdapter();
        if (adapter == null  || !(adapter instanceof SectionIndexer)) {
            throw new RuntimeException("ListView must set Adapter or Adapter must implements Indexer interface");
        }
        indexer = (SectionIndexer) adapter;
    }
    
 
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// With itemHeight 51 px and offsetY 5, a touch at y = 110 gives (110 - 5) / 51 = 2, the
    	// third letter. Indices out of range are clamped to the first or last letter.
    	int charIndex = ((int) event.getY() - offsetY) / itemHeight;
    	
    	if (charIndex >= displayWords.length) {
    		charIndex = displayWords.length - 1;
    	} else if (charIndex < 0) {
    		charIndex = 0;
    	}
    	
    	if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
        	int position = indexer.getPositionForSection(String.valueOf(displayWords[charIndex]));
        	if (position != -1) {
        		listView.setSelection(position);
        	}
		}
    	
    	// Consuming every event, including ACTION_DOWN, lets the view go on receiving the
    	// ACTION_MOVE events that follow.
    	return true;
    }
 
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        offsetY = 5;
    }
 
    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < displayWords.length; i++) {
            // Letter i has its baseline at itemHeight × (i + 1) + offsetY and is centred
            // horizontally.
            canvas.drawText(String.valueOf(displayWords[i]), getMeasuredWidth()/2, itemHeight + itemHeight*i + offsetY, paint);
        }
        super.onDraw(canvas);
    }
    
    public static int dpToPx(float dp, Context context) {
        // Scales by densityDpi / 160 and rounds: 17 dp at 480 dpi gives 17 × 3 + 0.5 = 51.5,
        // truncated to 51.
        return (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT) + 0.5);
    }
 
}
