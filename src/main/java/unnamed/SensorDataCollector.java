/*
 * Keeps one shared collector that turns Android rotation-vector events into a whole-degree compass
 * azimuth, and pressure events into a pressure reading plus a standard-atmosphere altitude. start
 * and stop register and unregister this listener according to the rotation and pressure flags, so
 * those flags must be set before start for them to take effect. When continuous pressure is off,
 * refreshPressureSample instead takes a two-second pressure sample at most once every 60 seconds.
 * Callers poll the getters, and getPressure only returns a reading stamped within the last five
 * seconds.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 收集传感器数据，包括方向和最后已知的压力
 */
public class SensorDataCollector implements SensorEventListener {

    /**
     * Created lazily by getInstance; sampleAltitude registers and unregisters this shared object
     * rather than a new listener.
     */
    private static SensorDataCollector instance;
    private SensorManager sensorManager;
    private boolean rotationEnabled = false;
    private float azimuth;
    private float pressure = 0.0f;
    /**
     * Keeps this initial value until the first pressure event arrives.
     */
    private double altitude = Double.MIN_VALUE;

    private boolean pressureAvailable = false;
    private boolean pressureEnabled = false;
    private float[] pressureValues;

    private float[] rotationVector;

    /**
     * Wall-clock time of the last on-demand sample, used to space samples more than 60 seconds
     * apart.
     */
    private long lastSampleTime = 0L;

    /**
     * Wall-clock time of the last pressure event; 0 means no event has been received yet.
     */
    private long pressureTimestamp = 0L;

    private boolean listening = false;

    /**
     * Only checks whether a pressure sensor exists; any exception while getting the service leaves
     * pressureAvailable false.
     */
    private SensorDataCollector() {

        try {
            if (sensorManager == null) {
                sensorManager = (SensorManager) com.baidu.location.f.getServiceContext().getSystemService(Context.SENSOR_SERVICE);
            }

            Sensor atmosphericSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

            if (atmosphericSensor != null) {
                pressureAvailable = true;
            }
        } catch (Exception e) {
            pressureAvailable = false;
        }

    }

    /**
     * Synchronized so that concurrent first calls still build a single instance.
     */
    public static synchronized SensorDataCollector getInstance() {

        if (instance == null) {
            instance = new SensorDataCollector();
        }
        return instance;
    }

    // 短暂注册压力传感器，2 秒后注销
    private void sampleAltitude() {

        if (sensorManager != null) {
            Sensor atmosphericSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            if (atmosphericSensor != null) {
                sensorManager.registerListener(instance, atmosphericSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }

            // After 2000 ms this task unregisters only the pressure sensor, so each sample window
            // lasts about two seconds and the rotation listener stays registered.
            com.baidu.location.g.a.a().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sensorManager != null) {
                        Sensor atmosphericSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                        sensorManager.unregisterListener(instance, atmosphericSensor);
                    }
                }
            }, 2000);
        }
    }

    public void setRotationEnabled(boolean rotationEnabled) {

        this.rotationEnabled = rotationEnabled;
    }

    /**
     * The listening guard stops repeated calls from registering twice; if neither flag is set,
     * nothing is registered and listening stays false, so a later call can still start.
     */
    public synchronized void start() {

        if (listening) {
            return;
        }

        if (rotationEnabled || pressureEnabled) {
            if (sensorManager == null) {
                sensorManager = (SensorManager) com.baidu.location.f.getServiceContext().getSystemService(Context.SENSOR_SERVICE);
            }

            if (sensorManager != null) {

                Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                if (orientationSensor != null) {
                    if (rotationEnabled) {
                        sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                }

                Sensor atmosphericSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

                if (atmosphericSensor != null) {
                    if (pressureEnabled) {
                        sensorManager.registerListener(this, atmosphericSensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                }
            }

            // Set even when the manager is null or no matching sensor exists, so start will not
            // try again until stop is called.
            listening = true;
        }
    }

    public void setPressureEnabled(boolean pressureEnabled) {

        this.pressureEnabled = pressureEnabled;
    }

    public synchronized void stop() {

        if (!listening) {
            return;
        }

        if (sensorManager != null) {
            // Removes every sensor this listener holds, and clearing the manager makes the next
            // start fetch it again.
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }

        listening = false;
        // Resetting pressure makes getPressure return 0 after stopping.
        pressure = 0.0f;
    }

    public void refreshPressureSample() {

        // On-demand sampling runs only when continuous pressure is off and the device has a
        // pressure sensor.
        if (pressureEnabled || !pressureAvailable) {
            return;
        }

        if ((System.currentTimeMillis() - lastSampleTime) > 60000) {
            lastSampleTime = System.currentTimeMillis();
            sampleAltitude();
        }
    }

    public float getPressure() {

        // abs keeps the check working if the clock moves backwards. For example, a reading of
        // 1013.2 stamped 3000 ms ago is returned, while one 6000 ms old yields 0.
        long diff = Math.abs(System.currentTimeMillis() - pressureTimestamp);
        if (pressureAvailable && pressureTimestamp > 0L && diff < 5000 && pressure > 0) {
            return pressure;
        }

        return 0.0f;
    }

    public boolean isRotationEnabled() {

        return rotationEnabled;
    }

    public boolean isPressureEnabled() {

        return pressureEnabled;
    }

    public float getAzimuth() {

        return azimuth;
    }

    public double getAltitude() {

        return altitude;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        int type = event.sensor.getType();

        switch (type) {
            case Sensor.TYPE_PRESSURE:
                try {
                    pressureValues = event.values.clone();

                    pressure = pressureValues[0];
                    pressureTimestamp = System.currentTimeMillis();
                    // The reference is the standard sea-level pressure of 1013.25 hPa, so a
                    // reading of 1013.25 gives about 0 m and lower readings give positive heights.
                    altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressureValues[0]);
                } catch (Exception e) {
                }
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                rotationVector = event.values.clone();

                if (rotationVector != null) {
                    float[] rotMat = new float[9];

                    try {
                        SensorManager.getRotationMatrixFromVector(rotMat, rotationVector);
                        float[] orientation = new float[3];
                        SensorManager.getOrientation(rotMat, orientation);

                        azimuth = (float) Math.toDegrees(orientation[0]);
                        // getOrientation gives an azimuth between -180 and 180 degrees, and adding
                        // 360 to negative values maps it to 0..360. For example, -90.4 becomes
                        // 269.6, and the floor on the next line makes it 269.
                        azimuth = (azimuth >= 0.0f) ? azimuth : (360.0f + azimuth);
                        azimuth = (float) Math.floor(azimuth);
                    } catch (Exception e) {
                        // If the conversion fails, the heading falls back to 0.
                        azimuth = 0.0f;
                    }
                }
                break;
            default:
                break;

        }

    }

}
