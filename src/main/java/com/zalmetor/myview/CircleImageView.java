package com.zalmetor.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its bitmap cropped to a circle, or to a rectangle with rounded corners
 * of setAngles px when setIsFillet(true), with an optional border.
 */
public class CircleImageView extends ImageView {

	private boolean isFillet;
	private int angles;
	private int borderColor;
	private int borderWidth;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setIsFillet(boolean isFillet) {
		this.isFillet = isFillet;
		invalidate();
	}

	public void setAngles(int angles) {
		this.angles = angles;
		invalidate();
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		invalidate();
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		Bitmap bitmap = drawable instanceof BitmapDrawable
				? ((BitmapDrawable) drawable).getBitmap() : null;
		int w = getWidth(), h = getHeight();
		if (bitmap == null || w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		// centre-crop the bitmap into the view
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);
		float half = borderWidth / 2f;
		if (isFillet) {
			canvas.drawRoundRect(new RectF(borderWidth, borderWidth, w - borderWidth, h - borderWidth),
					angles, angles, paint);
			if (borderWidth > 0) {
				canvas.drawRoundRect(new RectF(half, half, w - half, h - half), angles, angles,
						borderPaint);
			}
		} else {
			float radius = Math.min(w, h) / 2f;
			canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth, paint);
			if (borderWidth > 0) {
				canvas.drawCircle(w / 2f, h / 2f, radius - half, borderPaint);
			}
		}
	}
}
