/*
 * Turns accelerometer samples into two callbacks on a ShakeListener: one for shakes and one for
 * coarse screen orientation changes. start registers this object with the sensor manager at UI
 * rate and resets the shake baseline, and stop unregisters it. Each onSensorChanged event runs the
 * orientation check first and the shake check second. The shake check keeps the last accepted
 * sample and its time as shared state. The orientation check keeps the last reported orientation,
 * so the listener hears only changes.
 */
package fentario.mchatcore.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects shakes and screen orientation changes from the accelerometer.
 */
@SuppressWarnings("FieldCanBeLocal")
public class ShakeEngineer implements SensorEventListener {

    /**
     * Minimum gap between accepted shake samples; events that arrive sooner are dropped without
     * moving the baseline.
     */
    private static final int DEJA_SHAKE_INTERVAL = 100;// ms
    public static final String TAG = "DejaShake";

    /**
     * Time and axes of the last accepted sample, which form the baseline each new sample is
     * compared against.
     */
    private long mLastSensorTime = 0;
    private float mLastSensorX;
    private float mLastSensorY;
    private float mLastSensorZ;
    private SensorManager mSensorManager;
    private ShakeListener mListener;

    /**
     * Last orientation reported to the listener. It starts unknown, so the first known reading is
     * always reported.
     */
    private TOrientationType mOrientationType = TOrientationType.EUnknow;
    /** 摇动距离阈值 */
    private TShakeType mShakeType = TShakeType.EShakeDistance1000;

    /**
     * A null sensor service is stored here as is; start then throws, not the constructor.
     */
    public ShakeEngineer(Context context, ShakeListener listener) {
        mListener = listener;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     *  start listening for shake callbacks
     */
    public void start(TShakeType shakeType) {

        // Unregistering first means that a repeated start replaces the earlier registration
        // instead of adding another.
        stop();

        // The threshold is stored before the checks, so it changes even when start then throws.
        mShakeType = shakeType;
        // Each of the three UnsupportedOperationException throws means shakes cannot be detected:
        // there is no sensor service, no accelerometer, or the registration was refused.
        if (mSensorManager == null) {
            throw new UnsupportedOperationException();
        }

        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            throw new UnsupportedOperationException();
        }

        boolean supported = mSensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_UI);
        if (!supported) {
            throw new UnsupportedOperationException();
        }

        // No baseline yet: the first sample after start only sets it, since NaN never exceeds
        // the threshold.
        mLastSensorTime = System.currentTimeMillis();
        mLastSensorX = Float.NaN;
        mLastSensorY = Float.NaN;
        mLastSensorZ = Float.NaN;
    }

    /**
     *  stop listening
     */
    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Orientation uses the negated axes and the shake check uses the raw ones; the shake check
        // only looks at differences, so the sign does not matter there.
        calOnScreenOrientationChanged(-x, -y, -z);

        calOnShakeDistance(x, y, z);
    }

    private void calOnShakeDistance(float x, float y, float z) {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - mLastSensorTime;

        // For example, an event 40 ms after the last accepted one returns here and leaves both the
        // time and the baseline unchanged.
        if (timeInterval < DEJA_SHAKE_INTERVAL) {
            return;
        }

        mLastSensorTime = currentTime;

        float deltaX = x - mLastSensorX;
        float deltaY = y - mLastSensorY;
        float deltaZ = z - mLastSensorZ;

        double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
        // This is the change in acceleration per millisecond, scaled by 10000 and compared with
        // the shake type's value. A change of 2 over 100 ms gives 200, which fails even the 200
        // threshold because the test is strict; a change of 12 over 100 ms gives 1200, which
        // passes 1000.
        float val = (float) (distance / timeInterval * 10000);

        if (val > mShakeType.getIntValue() && mListener != null) {
            mListener.onShake();
        }

        // The baseline is updated whether or not a shake fired, so a long shake can fire on
        // several consecutive samples.
        mLastSensorX = x;
        mLastSensorY = y;
        mLastSensorZ = z;
    }

    private void calOnScreenOrientationChanged(float x, float y, float z) {
        TOrientationType newOrientationType = TOrientationType.EUnknow;
        float sum = x * x + y * y;
        int orientation = -1;
        // The tilt is used only when the horizontal magnitude is at least half of the z magnitude.
        // A device lying flat, e.g. x=0, y=0, z=9.8, leaves orientation at -1, which means
        // unknown.
        if (sum * 4 >= z * z) {
            // atan2 gives radians, which are converted to degrees. With negated inputs x=0,
            // y=-9.8, atan2(9.8, 0) is 90 degrees and orientation is 0, portrait. With x=-9.8,
            // y=0, the angle is 180 degrees and orientation is -90, which is normalized to 270,
            // landscape right.
            float angle = (float) Math.atan2(-y, x) * 57.29577957855f; //180 / pai = 57.2958
            orientation = 90 - Math.round(angle);
            // normalize to 0 - 359 range
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        if (orientation != -1) {
            // Three 90-degree bands are centred on 90, 180 and 270; anything above 315 or at most
            // 45 counts as portrait.
            if (orientation > 45 && orientation <= 315) {
                if (orientation > 45 && orientation <= 135) {
                    newOrientationType = TOrientationType.ELandscapeLeft;
                } else if (orientation > 135 && orientation <= 225) {
                    newOrientationType = TOrientationType.EUpsideDown;
                } else if (orientation > 225 && orientation <= 315) {
                    newOrientationType = TOrientationType.ELandscapeRight;
                }
            } else {
                newOrientationType = TOrientationType.EPortrait;
            }
        }

        // Unknown readings never replace the stored orientation, so holding the device flat keeps
        // the last known one.
        if (newOrientationType != TOrientationType.EUnknow && mOrientationType != newOrientationType) {
            mOrientationType = newOrientationType;
            if (mListener != null) {
                mListener.onOrientationChanged(mOrientationType);
            }
        }
    }

    public enum TShakeType {
        EShakeDistance1000(1000),//震动、（急摇、猛摇）
        EShakeDistance200(200);//微微抖动、轻抖;

        private int mIntValue ;

        /**
         * Values with no match fall back to the strong shake type.
         */
        private static TShakeType mapIntToValue(int intValue) {
            for (TShakeType value : TShakeType.values()) {
                if (intValue == value.getIntValue()) {
                    return value;
                }
            }
            return EShakeDistance1000;
        }

        private TShakeType(int intValue) {
            mIntValue = intValue;
        }

        public int getIntValue() {
            return mIntValue;
        }
    }

    public enum TOrientationType {
        /**2*/ ELandscapeLeft(2), // 缺省横向 90
        /**1*/ EPortrait(1),
        /**4*/ ELandscapeRight(4), // 缺省横向 -90
        /**3*/ EUpsideDown(3),
        /**0*/ EUnknow(0);

        private int mIntValue ;

        /**
         * Values with no match fall back to EUnknow.
         */
        private static TOrientationType mapIntToValue(int intValue) {
            for (TOrientationType value : TOrientationType.values()) {
                if (intValue == value.getIntValue()) {
                    return value;
                }
            }
            return EUnknow;
        }

        private TOrientationType(int intValue) {
            mIntValue = intValue;
        }

        public int getIntValue() {
            return mIntValue;
        }

        @Override
        public String toString() {
            switch (this) {
                case ELandscapeLeft:
                    return "ELandscapeLeft";
                case EPortrait:
                    return "EPortrait";
                case ELandscapeRight:
                    return "ELandscapeRight";
                case EUpsideDown:
                    return "EUpsideDown";
                case EUnknow:
                default:
                    return "EUnKnow";
            }
        }

        /**
         * Gives a rotation in degrees for each orientation; the two landscapes have opposite
         * signs, and unknown is treated as 0.
         */
        public float getRotationDegree(){
            switch (this){
                case ELandscapeLeft:
                    return -90;
                case EPortrait:
                    return 0;
                case ELandscapeRight:
                    return 90;
                case EUpsideDown:
                    return 180;
                default:
                    return 0;
            }
        }
    }

    public interface ShakeListener {
        void onShake();
        void onOrientationChanged(TOrientationType newOrientatoin);
    }
}
