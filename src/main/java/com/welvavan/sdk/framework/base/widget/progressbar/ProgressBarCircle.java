package com.welvavan.sdk.framework.base.widget.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welvavan.base.R;

public class ProgressBarCircle extends View {

	private int padding = 0;
	private int rimWidth = 0;
	private int textSize = 0;
	private int rimColor = 0;
	private int barColor = 0;
	private int textColor = 0;
	
	private int 	mMaxProgress;
	private int 	mCurProgress;
	private Paint 	barPaint = new Paint();
	private Paint 	rimPaint = new Paint();
	private Paint 	textPaint = new Paint();
	private int 	mLayoutWidth;
	private int 	mLayoutHeight;
	
    private RectF	circleBounds = new RectF();

	public ProgressBarCircle(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarCircle);
		barColor = a.getColor(R.styleable.ProgressBarCircle_barColor, barColor);
		rimColor = a.getColor(R.styleable.ProgressBarCircle_rimColor, rimColor);
		textColor = a.getColor(R.styleable.ProgressBarCircle_textColor, textColor);
        padding = (int) a.getDimension(R.styleable.ProgressBarCircle_padding, padding);
        rimWidth = (int) a.getDimension(R.styleable.ProgressBarCircle_rimWidth, rimWidth);
        textSize = (int) a.getDimension(R.styleable.ProgressBarCircle_textSize, textSize);
        a.recycle();
	} 

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int sweepAngle = 0;
		if (mCurProgress > 0 && mMaxProgress > 0) {
			sweepAngle = (int) (mCurProgress * 360L / mMaxProgress);
		}
		canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
		canvas.drawArc(circleBounds, -90, sweepAngle, false, barPaint);
		int percent = 0;
		if (mCurProgress > 0 && mMaxProgress > 0) {
			percent = (int) (mCurProgress * 100L / mMaxProgress);
		}
		
		percent = (percent > 100) ? 100 : percent;
		String text = percent + "%";
		float halfTextWidth = textPaint.measureText(text) / 2;
		
		canvas.drawText(text, mLayoutWidth / 2 - halfTextWidth, mLayoutHeight / 2 + (textSize / 3), textPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		mLayoutWidth = w;
		mLayoutHeight = h;
		
		float rw = mLayoutWidth - padding - rimWidth;
		float rh = mLayoutHeight - padding - rimWidth;
		circleBounds = new RectF(padding + rimWidth, padding + rimWidth, rw, rh);
		 
		rimPaint.setColor(rimColor);
		rimPaint.setAntiAlias(true);
		rimPaint.setStyle(Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);
		
		barPaint.setColor(barColor);
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Style.STROKE);
		barPaint.setStrokeWidth(rimWidth);
		
		textPaint.setColor(textColor);
		textPaint.setStyle(Style.FILL);
		textPaint.setAntiAlias(true); 
		textPaint.setTextSize(textSize);
		
		invalidate();
	}

	public void setMaxProgress(int maxProgress) {
		mMaxProgress = maxProgress;
	}
	
	public void setProgress(int progress) {
		mCurProgress = progress;
		invalidate();
	}
	
	public void setProgressAtUiThread(int progress, int max) {
		mCurProgress = progress;
		mMaxProgress = max;
		invalidate();
	}
	
	public void setProgressNotUiThread(int progress, int max) {
		mCurProgress = progress;
		mMaxProgress = max;
		postInvalidate();
	}
}
