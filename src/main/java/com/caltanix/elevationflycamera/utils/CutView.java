/*
 * Shows a bitmap and lets the finger erase parts of it: each touch gesture becomes a Path drawn
 * with a CLEAR transfer mode, so stroked pixels turn transparent. Finished strokes and their
 * widths sit in parallel lists, and undo and redo move the last entry between those lists and two
 * matching undo lists. Stroke points are moved up by diff from the finger. While isTouchStart is
 * set, onDraw also draws a ring at the stroke point, a dot at the finger and a round magnified
 * crop of the image near the touch.
 */
package com.caltanix.elevationflycamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.caltanix.elevationflycamera.R;

import java.util.ArrayList;

public class CutView extends View{
	final int MAX_INTENSITY = (int) Math.pow(2, 8) - 1;
	
	/**
	 * mPaint erases strokes; cPaint draws the ring and dot that mark the touch.
	 */
	private Paint  mPaint, cPaint;
	float touchX, touchY;
	/**
	 * Subtracted from the touch Y for stroke points, the ring and the zoom crop.
	 */
	float diff = 0;
	boolean isTouchStart = false;
	/**
	 * paths.get(i) is drawn with width strokeval.get(i); every ACTION_DOWN adds to both, so the
	 * lists stay the same length.
	 */
	private ArrayList<Path> paths = new ArrayList<Path>();
	int radius = 15;
	int stroke = 30;
	private ArrayList<Integer> strokeval = new ArrayList<Integer>();
	private ArrayList<Path> undonePaths = new ArrayList<Path>();
	private ArrayList<Integer> undonestrokeval = new ArrayList<Integer>();
	private Paint       mBitmapPaint;
	private Bitmap      mBitmap;
	/**
	 * The stroke in progress; ACTION_DOWN also adds this same object to paths, and touch_up swaps
	 * in a fresh Path, so a finished stroke stays only in paths.
	 */
	private Path        mPath;
	Context mcontext;
	int width,height;
	public CutView(Context c, Bitmap bitmap,int frameWidth,int frameHeight){
		super(c);
		mcontext = c;
        // we set a new Path
        mPath = new Path();
        // and we set a new Paint with the desired attributes
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setDither(true);
        mPaint = new Paint();
        mPaint.setColor(MAX_INTENSITY);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR sets the pixels under the stroke to transparent instead of painting a colour,
        // which removes the bitmap drawn beneath it.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setStrokeWidth(stroke);
        
        width = frameWidth;
        height = frameHeight;
        
        mBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888 );
        
        mBitmap = bitmap;
        
        cPaint = new Paint();
        cPaint.setColor(Color.parseColor("#FFFFFF"));
        // Indicator thickness is 5 for frames up to 320 wide, else 10; setStroke later replaces it
        // with the stroke width.
        if(frameWidth<=320)
        	cPaint.setStrokeWidth(5);
        else
        	cPaint.setStrokeWidth(10);
        cPaint.setAntiAlias(true);
        // With a software layer, the CLEAR strokes clear pixels of the view's own layer, so the
        // bitmap drawn first in onDraw becomes see-through where stroked.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mBitmapPaint);
	}
	/**
	 * Does nothing when no strokes exist; because both lists have equal length, the second remove
	 * cannot fail once the first succeeds.
	 */
	public void doUndo(){
		if(paths.size() > 0){
    		undonePaths.add(paths.remove(paths.size()-1));
    		undonestrokeval.add(strokeval.remove(strokeval.size()-1));
    		invalidate();
    	}
	}
    /**
     * The redo lists are emptied on each ACTION_DOWN, so redo only works until a new stroke
     * starts.
     */
    public void doRedo(){
    	if(undonePaths.size()>0){
    		paths.add(undonePaths.remove(undonePaths.size()-1));
    		strokeval.add(undonestrokeval.remove(undonestrokeval.size()-1));
    		invalidate();
    	}
    }
    /**
     * Strokes already drawn keep their recorded widths, since onDraw resets the width per path;
     * only strokes begun after this call use val.
     */
    public void setStroke(int val,int radius) {
    	stroke = val;
        this.radius = radius;
        mPaint.setStrokeWidth(stroke);
        cPaint.setStrokeWidth(stroke);
        invalidate();
	}
    public void setDiff(int diff) {
    	this.diff = diff;
    	invalidate();
	}
    public void setTouch(boolean check){
    	isTouchStart = check;
    	invalidate();
    }
    /**
     * Draw order matters: bitmap first, then each stored stroke with its own width, so the strokes
     * erase what is beneath them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);   
    	for(int i=0;i<paths.size();i++){
    		mPaint.setStrokeWidth(strokeval.get(i));
            canvas.drawPath(paths.get(i), mPaint); 
    	}
        canvas.drawPath( mPath,  mPaint);
        
        if(isTouchStart){
			cPaint.setStyle(Paint.Style.STROKE);
			// The ring is centred diff pixels above the finger, where stroke points land; the
			// filled dot marks the finger itself.
			canvas.drawCircle((int)touchX,(int) touchY-diff, radius, cPaint);
			cPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle((int)touchX,(int) touchY, 10, cPaint);
			createZoomImage(canvas);
        }
    }   
    /**
     * Picks a tier by width (up to 320, up to 480, larger), pads mBitmap with a white margin (35,
     * 40, 50), crops a square next to the touch (40, 50, 70 px), scales it (70, 100, 150), masks
     * it round and draws it beside the finger. For example, width 400, touch (300, 200), diff 0:
     * the crop starts at (310, 210) in the padded image, and neither coordinate is below 150, so
     * the lens is drawn at (150, 50).
     */
    private void createZoomImage(Canvas canvas) {
		try{
			if(width<=320){
				int x=0,y=0;
				Bitmap bitmap = Bitmap.createBitmap(mBitmap.getWidth()+70, mBitmap.getHeight()+70, Bitmap.Config.ARGB_4444);
				Canvas tempCanvas = new Canvas(bitmap);
				tempCanvas.drawColor(Color.WHITE);
				tempCanvas.drawBitmap(mBitmap, 35, 35, null);
				
				x = (int)touchX + 10;
				y = (int)(touchY - diff) + 10;
				// A crop that still falls outside the padded image makes createBitmap throw
				// IllegalArgumentException, which the catch below handles.
				if(y<height && x>=-5 && y>=0){
					// Near the top-left corner the lens goes below-right; near the left edge only,
					// to the right and above; near the top only, to the left and below; otherwise
					// above-left.
					if(touchX < 100 && touchY < 100){
						x += 10;
						y += 10;
						canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, x, y, 40, 40), 70, 70, true)), (int)touchX + 60, (int)touchY + 60, null); 
					}
					else if(touchX < 100){
						x += 10;
						y += 10;
						canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, x, y, 40, 40), 70, 70, true)), (int)touchX + 60, (int)touchY - 120, null); 
					}
					else if(touchY < 100){
						x += 10;
						y += 10;
						canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, x, y, 40, 40), 70, 70, true)), (int)touchX - 100, (int)touchY + 60, null); 
					}
					else{
						x += 10;
						y += 10;
						canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, x, y, 40, 40), 70, 70, true)), (int)touchX - 100, (int)touchY - 120, null);
					}
				}
			}else if(width>320 && width<=480){
				int x=0,y=0;
				Bitmap bitmap = Bitmap.createBitmap(mBitmap.getWidth()+80, mBitmap.getHeight()+80, Bitmap.Config.ARGB_4444);
				Canvas tempCanvas = new Canvas(bitmap);
				tempCanvas.drawColor(Color.WHITE);
				tempCanvas.drawBitmap(mBitmap, 40, 40, null);
				
				x = (int)touchX + 10;
				y = (int)(touchY - diff) + 10;
				if(y<height && x>=-5 && y>=0){
					if(touchX < 150 && touchY < 150){
						canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, x, y, 50, 50), 100, 100, true)), (int)touchX + 75, (int)touchY + 75, null); 
					}
					else if(touchX < 150){
						canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, x, y, 50, 50), 100, 100, true)), (int)touchX + 75, (int)touchY - 150, null); 
					}
					else if(touchY < 150){
						canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, x, y, 50, 50), 100, 100, true)), (int)touchX - 150, (int)touchY + 75, null); 
					}
					else{
						canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, x, y, 50, 50), 100, 100, true)), (int)touchX - 150, (int)touchY - 150, null);
					}
				}
			}
			else{
				int x=0,y=0;
				Bitmap bitmap = Bitmap.createBitmap(mBitmap.getWidth()+100, mBitmap.getHeight()+100, Bitmap.Config.ARGB_4444);
				Canvas tempCanvas = new Canvas(bitmap);
				tempCanvas.drawColor(Color.WHITE);
				tempCanvas.drawBitmap(mBitmap, 50, 50, null);
				
				x = (int)touchX;
				y = (int)(touchY - diff);
				if(y<height && x>=-10 && y>=0){
					if(touchX < 250 && touchY < 250){
						canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, x, y, 70, 70), 150, 150, true)), (int)touchX + 150, (int)touchY + 150, null); 
					}
					else if(touchX < 250){
						canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, x, y, 70, 70), 150, 150, true)), (int)touchX + 150, (int)touchY - 250, null); 
					}
					else if(touchY < 250){
						canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, x, y, 70, 70), 150, 150, true)), (int)touchX - 250, (int)touchY + 150, null); 
					}
					else{
						// The extra 15 centres this crop on the touch: padded x+15 equals original
						// touchX-35, so the 70-pixel crop spans touchX-35 to touchX+35.
						canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, x+15, y+15, 70, 70), 150, 150, true)), (int)touchX - 250, (int)touchY - 250, null);
					}
				}
			}
		}
		catch(IllegalArgumentException e){
			// When any crop or scale call rejects its arguments, a fixed patch of a drawable
			// resource is shown magnified at (250, 250) instead.
			Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.black_bg);
			
			Bitmap origin = Bitmap.createBitmap(background.getWidth()+70, background.getHeight()+70, Bitmap.Config.ARGB_4444);
			Canvas tempCanvas = new Canvas(origin);
			tempCanvas.drawColor(Color.WHITE);
			tempCanvas.drawBitmap(background, 35, 35, null);
			
			canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(origin, 35, 45, 70, 70), 150, 150, true)), 250, 250, null);
		}
	}
	
	/**
	 * Last point accepted into the current stroke.
	 */
	private float mX, mY;
    /**
     * A move is ignored unless it changes X or Y by at least 4 pixels.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private void touch_start(float x, float y) {
    	mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        isTouchStart = true;
    }
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves to the midpoint with the previous point as control, which smooths the line;
            // previous (0,0) and new (10,4) give control (0,0) and end (5,2).
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
    }
    private void touch_up() {
    	// Extends the stroke from the last midpoint to the last accepted point.
    	mPath.lineTo(mX, mY);
        // kill this so we don't double draw
        mPath = new Path();
        
    }

    /**
     * Always returns true so the view keeps receiving the rest of the gesture; touchX and touchY
     * keep the raw finger position for the indicator.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        touchX = x;
        touchY = y;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// The width is pushed before the path so paths and strokeval keep matching
            	// indices.
            	strokeval.add(stroke);
            	// A new stroke ends the redo history.
            	undonePaths.clear();
            	undonestrokeval.clear();
                // Sets isTouchStart, which only setTouch can clear again.
                touch_start(x, y - diff);
                paths.add(mPath);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x,y - diff);
                invalidate();
                break;
            // A cancelled gesture ends its stroke as a lifted finger does.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        return true;
    }
    
    /**
     * Output is a square with the shorter side; a circle is filled, and then SRC_IN keeps the
     * bitmap's pixels only inside it. For the 70-pixel crops used here, a radius of 35 fills the
     * square.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        Bitmap output;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(output);

        // Only the opaque alpha matters, because SRC_IN takes colour from the bitmap.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        final float roundPx = bitmap.getWidth()/2.0F;

        paint.setAntiAlias(true);
        // Starts fully transparent so everything outside the circle stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
