/*
 * Draws an on-screen joystick on a transparent SurfaceView and turns touch or accelerometer tilt
 * into a knob position, an angle in degrees and a 0 to 1 strength, which go to one
 * SingleRudderListener together with rockerType. onMeasure places the frame bitmap around the
 * centre of the measured size, with origin at the frame centre. The knob is positioned by its
 * top-left corner, offset by its half-width. In the touch path, onTouchEvent clamps the knob,
 * reports to the listener and redraws with Canvas_OK. In the tilt path, regSensor feeds
 * arc_x/arc_y into Canvas_OK_SENSOR, and unRegSensor, also run when the surface is destroyed,
 * recentres the knob and reports ACTION_STOP.
 */
package com.norveto.zone.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.utils.MathUtils;

/**
 * 
 * 控制视图类
 * 
 */

public class AppSingleRocker extends SurfaceView implements
        SurfaceHolder.Callback {
    private SurfaceHolder mHolder;
    // 控制点的位置(中心点)
    private Point mCtrlPoint;
    /**
     * Top-left corner of the knob bitmap, not its centre, so every placement subtracts wheelRadius
     * from the intended centre point.
     */
    public Point mRockerPosition;
    /**
     * Half the frame bitmap width; used as the radius that limits knob travel and as the divisor
     * for strength.
     */
    private int mWheelRadius; // 转环半径
    // bitmap对象
    Bitmap bitmap;
    /**
     * bitmap is the frame drawn at mCtrlPoint; bitmap2 is the knob drawn at mRockerPosition
     * (touch) or arc_x/arc_y (tilt).
     */
    Bitmap bitmap2;
    // 画笔
    private Paint mPaint;
    private TextPaint textPaint;
    // 传感器监听
    private SensorManager sm = null;
    private Sensor sensor = null;
    private SensorEventListener mySensorListener = null;
    // 转环目标坐标
    private float arc_x;
    private float arc_y;
    private int wheelRadius;
    // 控件宽高的一半
    private int width;
    private int height;
    /**
     * Frame centre, equal to mCtrlPoint plus mWheelRadius on both axes; all distances and angles
     * are measured from here.
     */
    private Point origin;
    /**
     * Action codes passed to the listener; the shown code sends only ACTION_RUNNER and
     * ACTION_STOP.
     */
    public static final int ACTION_RUNNER = 1;
    public static final int ACTION_ATTACK_DEVICEMOVE = 2;
    public static final int ACTION_STOP = 3;
    public static final int ACTION_ATTACK_CAMERAMOVE = 4;

	/**
	 * Last distance from origin, in whole pixels, shared by the touch and tilt paths.
	 */
	int len;
    private SingleRudderListener listener = null;

	private int rockerType = 0;// 0 行进

	/**
	 * Angle reported by the previous tilt event, used to detect jumps of more than 5 degrees.
	 */
	private int angleFlag;// 最后一次角度读数

    /**
     * Scales the clamp radius; at 1 the knob centre can reach the frame's outer edge.
     */
    private float EDGE_VALUE = 1f;// 移动极限，很重要，和控制点的大小有关系
    /**
     * Any nonzero value makes onTouchEvent ignore input; drawing does not read it.
     */
    int isHide = 0;// 0为不隐藏，1为隐藏
    public AppSingleRocker(Context context) {
        super(context);
        init();
    }

    public AppSingleRocker(Context context, View view) {
        super(context);
        init();
    }

    public AppSingleRocker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Every constructor runs this. Before layout getWidth and getHeight return 0, so the positions
     * set here are provisional until onMeasure recomputes them from the measured size.
     */
    private void init() {
        // 保持屏幕常亮
        setKeepScreenOn(true);

        // 获取与此视图关联的 SurfaceHolder
        mHolder = getHolder();
        // 添加回调
        mHolder.addCallback(this);

        // 创建画笔
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(18);
        mPaint.setAntiAlias(true);// 去锯齿

        textPaint = new TextPaint();
        textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
        textPaint.setTextSize(20);
        textPaint.setAntiAlias(true); // 去锯齿

        // 设置可获取焦点
        setFocusable(true);
        setFocusableInTouchMode(true);
       
        // Placing the surface above the window and using a transparent format lets the CLEAR fill
        // show the content underneath.
        this.setZOrderOnTop(true);
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        // The bitmaps must be decoded here because onMeasure reads their widths.
        bitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.rocker_control_frame);
        bitmap2 = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.btn_rocker_control);
        // 计算bitmap的中心位置
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        wheelRadius = bitmap2.getWidth() / 2;
        mWheelRadius = bitmap.getWidth() / 2;
        // 设置控制点的位置
        mCtrlPoint = new Point(cx, cy);
        origin = new Point(mCtrlPoint.x + mWheelRadius, mCtrlPoint.y
                + mWheelRadius);
        mRockerPosition = new Point(origin.x - wheelRadius, origin.y
                - wheelRadius);
    }

    public int getRockerType() {
		return rockerType;
	}

	public void setRockerType(int rockerType) {
		this.rockerType = rockerType;
	}

	/**
	 * Example: a 400x400 measure with a 300-wide frame and 100-wide knob gives width 200,
	 * mWheelRadius 150, mCtrlPoint (50,50), origin (200,200) and mRockerPosition (150,150).
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 摇杆的中心位置
        this.width = MeasureSpec.getSize(widthMeasureSpec) / 2;
        this.height = MeasureSpec.getSize(heightMeasureSpec) / 2;
        // wheelRadius already holds the knob half-width from init, so this reset point matches the
        // one computed below.
        arc_x = width - wheelRadius;
        arc_y = height - wheelRadius;
        wheelRadius = bitmap2.getWidth() / 2;
        mWheelRadius = bitmap.getWidth() / 2;
        mCtrlPoint = new Point(width - mWheelRadius, height - mWheelRadius);
        origin = new Point(mCtrlPoint.x + mWheelRadius, mCtrlPoint.y
                + mWheelRadius);
        mRockerPosition = new Point(origin.x - wheelRadius, origin.y
                - wheelRadius);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 注册传感器
    public void regSensor(Context cx) {
        // Creates a new accelerometer listener on each call and stores it in the fields that
        // unRegSensor uses.
        sm = (SensorManager) cx.getSystemService(Context.SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mySensorListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }

            // 传感器的改变事件
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Each event adds the raw tilt to the knob position, so a steady tilt keeps moving
                // the knob until Canvas_OK_SENSOR clamps it.
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                arc_x -= x;
                arc_y += y;
                // When both axes are under 0.5 the device is treated as level, and the knob snaps
                // back to centre, which Canvas_OK_SENSOR reports as ACTION_STOP.
                if (Math.abs(x) < 0.5 && Math.abs(y) < 0.5) {
                    arc_x = width - wheelRadius;
                    arc_y = height - wheelRadius;
                }
                Canvas_OK_SENSOR(x, y);
            }
        };

        sm.registerListener(mySensorListener, sensor,
                SensorManager.SENSOR_DELAY_GAME);
    }

    // 注销传感器
    public void unRegSensor() {
        // The null check makes repeated calls harmless; sm is cleared last so the reset, the stop
        // report and the redraw happen once.
        if (sm != null) {
            sm.unregisterListener(mySensorListener);
            mRockerPosition = new Point(origin.x - wheelRadius, origin.y
                    - wheelRadius);
            arc_x = width - wheelRadius;
            arc_y = height - wheelRadius;
            onSteeringWheelChanged(ACTION_STOP, 0, 0);
            Canvas_OK();
            sm = null;
        }
    }

    /**
     * Prepends rockerType and does nothing when no listener is set.
     */
    public void onSteeringWheelChanged(int action, int angle, float speed) {
        if (listener != null)
            listener.onSteeringWheelChanged(rockerType, action, angle, speed);
    }

    public void setSingleRudderListener(SingleRudderListener listener) {
        this.listener = listener;
    }

    // surface被创建时回调的方法
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // First paint once the surface exists; it draws the frame and knob only, without text
        // labels.
        Canvas_OK();
    }

    // surface发生改变时回调的方法
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    // surface被销毁时回调的方法
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        unRegSensor();
    }

    // 处理触屏事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any exception is swallowed, and every event is consumed by returning true, including
        // touches outside the frame.
        try {
        	if(isHide==0){
	            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	// The global pressed flag is set before the range check, so a down outside the
	            	// frame still sets it.
	            	AeeApplication.getInstance().isRockerPressed = true;
	                len = MathUtils.getLength(origin.x, origin.y, event.getX(),
	                        event.getY());
	                // 不在摇杆区域
	                if (len > mWheelRadius) {
	                    // An early return skips the redraw and the sleep. Later MOVE events are
	                    // still handled, because they don't check where the press began.
	                    return true;
	                }
	                break;
	            case MotionEvent.ACTION_MOVE:
	
	                float s = 0;
	                len = MathUtils.getLength(origin.x, origin.y, event.getX(),
	                        event.getY());
	
	                // 控制点在可活动区域
	                if (len <= mWheelRadius * EDGE_VALUE) {
	                    // Inside the circle the knob follows the finger, and strength is linear.
	                    // Example: len 75 with radius 150 gives 0.5.
	                    mRockerPosition.set((int) event.getX() - wheelRadius,
	                            (int) event.getY() - wheelRadius);
	                    s = (float) len / (float) mWheelRadius;
	                } else {
	                    // 超出活动区域时限制在边界上
	                    mRockerPosition = MathUtils.getBorderPoint(origin,
	                            new Point((int) event.getX(), (int) event.getY()),
	                            (int) (mWheelRadius * EDGE_VALUE));
	                    mRockerPosition = new Point(mRockerPosition.x
	                            - wheelRadius, mRockerPosition.y - wheelRadius);
	                    int len_x = MathUtils.getLength(origin.x, event.getY(),
	                            event.getX(), event.getY());
	                    int len_y = MathUtils.getLength(event.getX(), origin.y,
	                            event.getX(), event.getY());
	                    float x = len_x >= mWheelRadius * EDGE_VALUE ? mWheelRadius
	                            * EDGE_VALUE : len_x;
	                    float y = len_y >= mWheelRadius * EDGE_VALUE ? mWheelRadius
	                            * EDGE_VALUE : len_y;
	                    s = Math.min((float) Math.sqrt(x * x + y * y) / mWheelRadius
	                            * EDGE_VALUE, 1f);
	                }
	                if (listener != null) {
	                    // The angle comes from origin toward the raw touch point, not the clamped
	                    // knob, so it stays correct beyond the border.
	                    float a = MathUtils.getRadian(origin, new Point(
	                            (int) event.getX(), (int) event.getY()));
	                    int angle = getAngleCouvert(a);
	                    onSteeringWheelChanged(AppSingleRocker.ACTION_RUNNER, angle,
	                            s);
	                }
	
	                break;
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_CANCEL:
	            	
	                // 松开时小球复位
	                mRockerPosition = new Point(origin.x - wheelRadius, origin.y
	                        - wheelRadius);
	                onSteeringWheelChanged(ACTION_STOP, 0, 0);
	                AeeApplication.getInstance().isRockerPressed=false;
	                break;
	            }
	            // 重画
	            Canvas_OK();
	            // Sleeping on the UI thread after each redraw throttles input handling to roughly
	            // one event per 30 ms; while hidden, events wait 40 ms and draw nothing.
	            Thread.sleep(30);
        	}else{
        		Thread.sleep(40);
        	}
        } catch (Exception e) {
        }
        return true;
    }
    
    /**
     * Converts radians to rounded degrees, then negates negative values and maps the others to 360
     * minus the value. Examples: -π/2 gives 90, π/2 gives 270, and 0 gives 360. For inputs in [-π,
     * π] the result is 1 to 360.
     */
    private int getAngleCouvert(float androidCouvert) {
        int temp = (int) Math
                .round((androidCouvert / (1 * Math.PI)) * 180);
        int toIosAngle;
        if (temp < 0) {
            toIosAngle = -temp;
        } else {
            toIosAngle = 180 - temp + 180 ;
        }

        return toIosAngle;
    }

    /**
     * Only onTouchEvent reads the flag; the redraw repaints the frame and knob as usual.
     */
    public void Hided(int hided) {
        isHide = hided;
        Canvas_OK();
    }

    // 获取文字宽度
   public static int getTextWidth(Paint paint, String str) {
        // Sums the ceiling of each character width, so the total can exceed the real string width.
        // Example: 10.2 and 9.5 give 11 + 10 = 21. Null or empty gives 0.
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    public void canvasText(Canvas canvas) {

    	// rockerType 0 selects one label set and any other value selects the flight labels. Both
    	// sets use the same positions: top label baseline 30 px below the frame top, bottom label
    	// 20 px above the frame bottom, side labels 15 px above the vertical centre.
    	if(getRockerType()==0){
	        // 上
	        String upString = getResources().getString(R.string.rising);
	        int upStringWidth = getTextWidth(mPaint, upString);
	        canvas.drawText(upString, mCtrlPoint.x + mWheelRadius
	                - upStringWidth / 2, mCtrlPoint.y + 30, mPaint);
	        // 下
	        String downString = getResources().getString(R.string.falling);
	        int downStringWidth = getTextWidth(mPaint, downString);
	        canvas.drawText(downString, mCtrlPoint.x + mWheelRadius - downStringWidth
	                / 2, mCtrlPoint.y + mWheelRadius * 2 - 20, mPaint);
	        // 左
	        String leftString = getResources().getString(R.string.turn_left);
	        int leftStringWidth = getTextWidth(mPaint, leftString);
	        // 无边框的字符串特效
	        StaticLayout myStaticLayout_left = new StaticLayout(leftString,
	                textPaint, 300, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
	        // save/restore keeps each translate local to one label so the following drawText calls
	        // use frame coordinates.
	        canvas.save();
	        canvas.translate(mCtrlPoint.x + 15, mCtrlPoint.y + mWheelRadius - 15);
	        myStaticLayout_left.draw(canvas);
	        canvas.restore();
	        // 右
	        String rightString = getResources().getString(R.string.turn_right);
	        int rightStringWidth = getTextWidth(mPaint, rightString);
	        // 无边框的字符串特效
	        StaticLayout myStaticLayout_right = new StaticLayout(rightString,
	                textPaint, 300, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
	        canvas.save();
	        // The right label's left edge is set back from the frame's right edge by its width
	        // measured with mPaint.
	        canvas.translate(mCtrlPoint.x + 2 * mWheelRadius - rightStringWidth,
	                mCtrlPoint.y + mWheelRadius - 15);
	        myStaticLayout_right.draw(canvas);
	        canvas.restore();
    	}else{
	        // 上
	        String upString = getResources().getString(R.string.fly_forward);
	        int upStringWidth = getTextWidth(mPaint, upString);
	        canvas.drawText(upString, mCtrlPoint.x + mWheelRadius
	                - upStringWidth / 2, mCtrlPoint.y + 30, mPaint);
	        // 下
	        String downString = getResources().getString(R.string.fly_back);
	        int downStringWidth = getTextWidth(mPaint, downString);
	        canvas.drawText(downString, mCtrlPoint.x + mWheelRadius - downStringWidth
	                / 2, mCtrlPoint.y + mWheelRadius * 2 - 20, mPaint);
	        // 左
	        String leftString = getResources().getString(R.string.fly_left);
	        int leftStringWidth = getTextWidth(mPaint, leftString);
	        // 无边框的字符串特效
	        StaticLayout myStaticLayout_left = new StaticLayout(leftString,
	                textPaint, 300, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
	        canvas.save();
	        canvas.translate(mCtrlPoint.x + 15, mCtrlPoint.y + mWheelRadius - 15);
	        myStaticLayout_left.draw(canvas);
	        canvas.restore();
	        // 右
	        String rightString = getResources().getString(R.string.fly_right);
	        int rightStringWidth = getTextWidth(mPaint, rightString);
	        // 无边框的字符串特效
	        StaticLayout myStaticLayout_right = new StaticLayout(rightString,
	                textPaint, 300, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
	        canvas.save();
	        canvas.translate(mCtrlPoint.x + 2 * mWheelRadius - rightStringWidth,
	                mCtrlPoint.y + mWheelRadius - 15);
	        myStaticLayout_right.draw(canvas);
	        canvas.restore();
    	}
    }

    // 重画界面（手动）
    public void Canvas_OK() {
        // Used by the touch path and by resets. It clears the whole surface, then draws the frame
        // and knob from mCtrlPoint and mRockerPosition. If lockCanvas returns null, the exception
        // is caught and printed, and nothing is posted.
        Canvas canvas = null;
        try {
        	// 获得Canvas对象
        	// 对Canvas进行实际的绘制操作

            canvas = mHolder.lockCanvas();
            // 清除为透明背景
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(bitmap, mCtrlPoint.x, mCtrlPoint.y, mPaint);
            canvas.drawBitmap(bitmap2, mRockerPosition.x, mRockerPosition.y,
                    mPaint);
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null)
                // 完成真实的绘制操作
                // 释放Canvas
                mHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Tilt-path redraw. It measures from origin to the knob centre (arc plus wheelRadius), which
     * is why wheelRadius is added back here.
     */
    public void Canvas_OK_SENSOR(float x, float y) {
        Canvas canvas = null;
        try {
            // 获得Canvas对象
            canvas = mHolder.lockCanvas();
            // 对Canvas进行实际的绘制操作
            len = MathUtils.getLength(origin.x, origin.y, arc_x + wheelRadius,
                    arc_y + wheelRadius);
            float s = (float) len / (float) mWheelRadius;
            if (len > mWheelRadius * EDGE_VALUE) {
                // Past the limit, the knob is set 0.85 of the radius out along the tilt direction.
                // arc_x/arc_y are overwritten so tilt keeps accumulating from there, and strength
                // becomes 1.
                mRockerPosition = MathUtils.getBorderPoint(origin,
                        Math.atan2(y, -x), (int) (mWheelRadius * 0.85));
                mRockerPosition = new Point(mRockerPosition.x - wheelRadius,
                        mRockerPosition.y - wheelRadius);
                arc_x = mRockerPosition.x;
                arc_y = mRockerPosition.y;
                s = 1;
            }
            if (listener != null) {// 当没有移动角度，直接停止
                // The exact equality holds only after the level-device reset in the sensor
                // listener, so ACTION_STOP is sent only then.
                if (arc_x == width - wheelRadius
                        && arc_y == height - wheelRadius) {
                    onSteeringWheelChanged(ACTION_STOP, 0, 0);
                } else {
                    float a = (float) Math.atan2(y, -x);
                    int angle = getAngleCouvert(a);
                    onSteeringWheelChanged(ACTION_RUNNER, angle, s);
                    // 角度变化过大时跳过本次绘制
                    if (Math.abs(angleFlag - angle) > 5) {
                        angleFlag = angle;
                        return;
                    } else {
                        angleFlag = angle;
                    }
                }
            }
            // 清除为透明背景
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(bitmap, mCtrlPoint.x, mCtrlPoint.y, mPaint);
            // The tilt path draws the knob at arc_x/arc_y rather than mRockerPosition, and it is
            // the only caller of canvasText.
            canvas.drawBitmap(bitmap2, arc_x, arc_y, mPaint);

            canvasText(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null)
                // 完成真实的绘制操作
                // 释放Canvas
                mHolder.unlockCanvasAndPost(canvas);
        }
    }

    // 回调接口
    public interface SingleRudderListener {
 
      /**
       * action is ACTION_RUNNER or ACTION_STOP here. angle comes from getAngleCouvert, or is 0 on
       * stop, and speed is between 0 and 1.
       */
      public void onSteeringWheelChanged(int rockerType, int action, int angle, float speed);

    }
}
