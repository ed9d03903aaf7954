/*
 * Draws a soft rectangular shadow: a solid body, gradient strips along each edge and radial
 * gradients at the corners, each band shadowRadius wide. setupShadow must be called before the
 * first draw to create the paint and the gradients. onDraw does not call the TextView drawing, so
 * the text only sets the view's size.
 */
package com.quadavan.activity.screenTips;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

class ShadowView extends AppCompatTextView 
{
	private Paint shadowPaint;
	/**
	 * Ten density-independent pixels taken from the system display metrics; at density 2, for
	 * example, this is 20 px.
	 */
	private static final int shadowRadius = (int) (10 * Resources.getSystem().getDisplayMetrics().density);

	/**
	 * These are static, so every setupShadow call replaces the gradients used by all ShadowView
	 * instances.
	 */
	private static GradientDrawable bottomToTopGradient;
	private static GradientDrawable leftToRightGradient;
	private static GradientDrawable topToBottomGradient;
	private static GradientDrawable rightToLeftGradient;
	private static GradientDrawable cornerGradient;
	
	public ShadowView(Context context) 
	{
		super(context);
	}

	public ShadowView(Context context, @Nullable AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public ShadowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/** Method sets up gradients and paint for shadow drawing. */
	public void setupShadow(int shadowColor, int transparentColor)
	{
		shadowPaint = new Paint();
		shadowPaint.setColor(shadowColor);

		// Each edge gradient runs from the shadow colour at the body edge to the transparent
		// colour at the outer edge.
		int[] gradientColors = new int[] { shadowColor, transparentColor };

		bottomToTopGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradientColors);
		leftToRightGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
		topToBottomGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
		rightToLeftGradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradientColors);
		
		cornerGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
		cornerGradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		cornerGradient.setGradientRadius(shadowRadius);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Width and height describe the inner body after one radius is removed from each side. A
		// 200x100 view with radius 20 leaves a 160x60 body from (20,20) to (180,80), with the
		// strips filling the 20 px border.
		int width = getWidth() - shadowRadius * 2;
		int height = getHeight() - shadowRadius * 2;
		
		/* Horizontal gradients */
		leftToRightGradient.setBounds(0 + shadowRadius + width, shadowRadius, shadowRadius + width + shadowRadius, shadowRadius + height);
		leftToRightGradient.draw(canvas);

		rightToLeftGradient.setBounds(0, shadowRadius, shadowRadius, shadowRadius + height);
		rightToLeftGradient.draw(canvas);
		
		/* Vertical gradients */
		bottomToTopGradient.setBounds(shadowRadius, 0, shadowRadius + width, shadowRadius);
		bottomToTopGradient.draw(canvas);

		topToBottomGradient.setBounds(shadowRadius, shadowRadius + height, shadowRadius + width, shadowRadius + height + shadowRadius);
		topToBottomGradient.draw(canvas);		
		
		/* Angle gradients */
		cornerGradient.setBounds(shadowRadius + width, shadowRadius + height,
				shadowRadius + width + shadowRadius, shadowRadius + height + shadowRadius);
		// Each corner box is one radius square, and the gradient centre sits on the corner that
		// touches the body, such as 0,0 for the bottom-right box, so the colour fades outward.
		cornerGradient.setGradientCenter(0.0f, 0.0f);
		cornerGradient.draw(canvas);
		
		cornerGradient.setBounds(0, shadowRadius + height,
				shadowRadius, shadowRadius + height + shadowRadius);
		cornerGradient.setGradientCenter(1.0f, 0.0f);
		cornerGradient.draw(canvas);
		
		cornerGradient.setBounds(shadowRadius + width, 0,
				shadowRadius + width + shadowRadius, shadowRadius);
		cornerGradient.setGradientCenter(0.0f, 1.0f);
		cornerGradient.draw(canvas);
		
		cornerGradient.setBounds(0, 0, shadowRadius, shadowRadius);
		cornerGradient.setGradientCenter(1.0f, 1.0f);
		cornerGradient.draw(canvas);

		// Draw the shadow body
		canvas.drawRect(shadowRadius, shadowRadius, shadowRadius + width, shadowRadius + height, shadowPaint);

	}
}
