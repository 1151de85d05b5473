/*
 * Fills part of the view in proportion to a progress value from 0 to 100. The fill is either a
 * solid color or the matching slice of a bitmap stretched over the filled area. Mode 0 grows along
 * x from the left, and any other mode grows along y from the top. The view size comes from
 * onSizeChanged, and each setter invalidates so onDraw redraws with the new values.
 */
package com.solmevia.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CustomProcessbarView extends View {
	private int progress = 0;
	
	private int resourceId = 0;
	private int mode = 0;
	private int color = 0;
	private boolean useColor = false;
    Paint paint = new Paint();
    Bitmap bitmap = null;

    public CustomProcessbarView(Context context) {
        super(context);
        loadBitmap();
    }
    
    public CustomProcessbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmap();
    }
    
    public void setResource(int resourceId, int mode){
    	this.useColor = false;
    	this.resourceId = resourceId;
    	this.mode = mode;
    	loadBitmap();
    }
    
    public void setColor(int color, int mode){
    	this.useColor = true;
    	this.color = color;
    	this.mode = mode;
    	loadBitmap();
    }
    
    /**
     * 0~100
     */
    public void setProgress(int progress){    	
    	// Out-of-range values are clamped, so 150 is stored as 100 and -5 as 0.
    	if(progress < 0){
    		this.progress = 0;
    	}
    	else if(progress > 100){
    		this.progress = 100;
    	}
    	else{
    		this.progress = progress;
    	}
    	
    	invalidate();
    }
    
    public int getProgress(){
    	return this.progress;
    }
    
    /**
     * Decodes only when a resource id has been set; a failed decode, including running out of
     * memory, leaves bitmap null, and onDraw then draws nothing in bitmap mode.
     */
    public void loadBitmap(){
    	if (resourceId != 0){
    		try{
    			bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
    		}
    		catch (OutOfMemoryError ex){
    			ex.printStackTrace();
    			bitmap = null;
    		}
    		catch (Exception ex){
    			ex.printStackTrace();
    			bitmap = null;
    		}
    	}
    	invalidate();
    }
    
    @Override 
    protected void onDraw(Canvas canvas) { 
        int curX = 0;
    	int curY = 0;
    	int srcX = 0;
    	int srcY = 0;
    	
    	float percent = this.progress / 100.0f;
    	
        canvas.drawColor(Color.TRANSPARENT);
        
        if(useColor){
        	if(this.mode == 0){//x
        		// Example: progress 40 in a 300-pixel-wide view gives percent 0.4 and a rectangle
        		// 120 pixels wide at full height.
        		curX = (int)(this.width * percent);
        		curY = this.height;
            }
            else{//y
            	curY = (int)(this.height * percent);
            	curX = this.width;
            }
        	
            paint.setColor(color);            
            canvas.drawRect(new Rect(0, 0, curX, curY), paint);
        }
        else{
        	if(bitmap == null)
        		return;
        	
	        if(this.mode == 0){//x
	        	// The source slice uses the same fraction of the bitmap, so with a 200-pixel-wide
	        	// bitmap at 40 percent, its left 80 pixels are stretched into the 120-pixel area.
	        	srcX = (int)(bitmap.getWidth() * percent);
	        	srcY = bitmap.getHeight();
	        	
	        	curX = (int)(this.width * percent);
	        	curY = this.height;
	        }
	        else{//y
	        	srcY = (int)(bitmap.getHeight() * percent);
	        	srcX = bitmap.getWidth();
	        	
	        	curY = (int)(this.height * percent);
	        	curX = this.width;
	        }
	        
	        if(bitmap != null){
	        	// At progress 0 both rectangles would be empty, so drawing is skipped.
	        	if( this.progress != 0){
		        	canvas.drawBitmap(bitmap, new Rect(0, 0, srcX, srcY), new Rect(0, 0, curX, curY), paint);
	        	}
	        }
        }
     
    }
    
    int width;
    int height;
    @Override 
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
    	// onDraw scales against these sizes; before the first call they are 0, and nothing visible
    	// is drawn.
    	width = w;
    	height = h;
    	invalidate();
    }
    
    
}
