/*
 * Draws an animated quarter-ring decoration centred on the view's bottom-left corner: a
 * gradient-filled hole with an inner and an outer stroked arc around it. startAnimation sizes the
 * radii from dimension resources, creates the paints and starts a ValueAnimator that swings
 * sweepAngle between 30 and 90 and back without end. Each update invalidates, and draw clips the
 * two arcs to wedges whose size follows sweepAngle. Nothing extra is drawn before startAnimation,
 * and detaching while the animation runs ends and clears it.
 */
package com.mibelor.multiaid.feedback;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.mibelor.multiaid.R;
import com.galtenor.kxqp.util.ResUtil;

public class GradientRingView extends View {

    //外圆半径
    public float outerRadius;
    //环中轴线的半径
    public float ringRadius;
    //遮挡的裁剪角度
    public int sweepAngle;
    //底部圆洞半径
    public int holeRadius;
    //渐变环的宽度
    public int ringWidth;
    //环与洞之间的间距
    public int spacing;
    //裁剪路径
    public Path clipPath;

    public Paint ringPaint;
    public Paint fillPaint;
    public Shader gradientShader;

    //裁剪角度动画
    public ValueAnimator animator;
    /**
     * Centre and edge colours of the hole's radial gradient.
     */
    public int[] gradientColors = {Color.parseColor("#0284df"), Color.parseColor("#3352c3")};

    //绘制左边环型
    public final void drawLeftClip(Canvas canvas) {
        // Clips to a wedge at (0, width) that starts at the vertical edge and opens clockwise by
        // sweepAngle degrees, then strokes the outer arc inside it. The wedge's second edge meets
        // the top edge below 45 degrees and the right edge otherwise; at 60 the point is (W, W -
        // W*tan 30°) ≈ (W, 0.42W). save and restore keep the clip from affecting later drawing.
        canvas.save();
        if (clipPath == null) {
            clipPath = new Path();
        } else {
            clipPath.reset();
        }

        // The width is used as the bottom y, so the wedge apex matches the circle centre at (0,
        // height) only for a square view.
        clipPath.moveTo(0, getMeasuredWidth());
        clipPath.lineTo(0, 0);

        float rad = (float) Math.toRadians(90 - sweepAngle);

        if (sweepAngle >= 45) {
            clipPath.lineTo(getMeasuredWidth(), 0);
            clipPath.lineTo(getMeasuredWidth(), (float) (getMeasuredWidth() - getMeasuredWidth() * Math.tan(rad)));
        } else if (sweepAngle < 45) {
            clipPath.lineTo((float) (getMeasuredWidth() / Math.tan(rad)), 0);
        }

        clipPath.close();
        canvas.clipPath(clipPath);

        canvas.drawCircle(0, getMeasuredHeight(), outerRadius, ringPaint);
        canvas.restore();
    }

    //绘制右边环型
    public final void drawRightClip(Canvas canvas) {
        // Mirror of drawLeftClip: the wedge starts at the bottom edge and opens upward by
        // sweepAngle degrees, and the inner arc at ringRadius is stroked inside it. At 90 both
        // wedges cover the whole quarter; at 30 each shows a 30-degree piece at its own end.
        canvas.save();
        if (clipPath == null) {
            clipPath = new Path();
        } else {
            clipPath.reset();
        }

        clipPath.moveTo(0, getMeasuredWidth());
        clipPath.lineTo(getMeasuredWidth(), getMeasuredWidth());

        float rad = (float) Math.toRadians(sweepAngle);

        if (sweepAngle >= 45) {
            clipPath.lineTo(getMeasuredWidth(), 0);
            clipPath.lineTo((float) (getMeasuredWidth() / Math.tan(rad)), 0);
        } else if (sweepAngle < 45) {
            clipPath.lineTo(getMeasuredWidth(), (float) (getMeasuredWidth() - getMeasuredWidth() * Math.tan(rad)));
        }
        clipPath.close();
        canvas.clipPath(clipPath);
        canvas.drawCircle(0, getMeasuredHeight(), ringRadius, ringPaint);
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Skipped until startAnimation has created the animator and paints, and until the view has
        // been measured.
        if (animator == null || getMeasuredWidth() <= 0) {
            return;
        }
        // The filter adds anti-aliasing and bitmap filtering to every paint below, including
        // fillPaint, which does not set them itself.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG));
        drawLeftClip(canvas);
        drawRightClip(canvas);
        // Built once from the measured width and holeRadius; onDetachedFromWindow clears it
        // together with the animator, so a later start rebuilds it.
        if (gradientShader == null) {
            gradientShader = new RadialGradient(0, getMeasuredWidth(), holeRadius, gradientColors, null, Shader.TileMode.CLAMP);
            fillPaint.setShader(gradientShader);
        }

        // The hole is drawn last, over the ends of both arcs.
        canvas.drawCircle(0, getWidth(), holeRadius, fillPaint);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator is ended and cleared only while running; the null check in startAnimation
        // then allows a fresh start.
        if (animator != null && animator.isRunning()) {
            animator.end();
            animator = null;
            gradientShader = null;
        }
    }

    public GradientRingView(Context context) {
        super(context);
    }

    public GradientRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only this constructor sets the software layer; startAnimation sets it again, so views
        // made by the other constructors get it too.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void startAnimation() {
        // Prevents a second animator while one exists.
        if (animator != null) return;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        animator = new ValueAnimator();
        animator = ValueAnimator.ofInt(30, 90).setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Worked example: hole 20, spacing 4, ringWidth 10 gives ringRadius 29 (ringWidth / 2 uses
        // integer division) and outerRadius 43, so the inner stroke spans 24–34 and the outer
        // 38–48, leaving 4-pixel gaps.
        holeRadius = ResUtil.getDimensionPixelSize(getContext(), R.dimen.w_hole);
        ringWidth = ResUtil.getDimensionPixelSize(getContext(), R.dimen.w_holegif);
        spacing = ResUtil.getDimensionPixelSize(getContext(), R.dimen.space_holegif);
        //环中轴线的半径
        ringRadius = holeRadius + spacing + ringWidth / 2;
        //外部半径直接包括外部边界
        outerRadius = ringRadius + ringWidth + spacing;
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setColor(Color.parseColor("#3352c3"));
        ringPaint.setStyle(Paint.Style.STROKE);
        // One stroke width serves both arcs.
        ringPaint.setStrokeWidth(ringWidth);

        //处理填充颜色
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        //开始动画并往返循环
        animator.start();
        // With REVERSE and INFINITE the angle runs 30→90→30 every two seconds, one second each
        // way.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }
}
