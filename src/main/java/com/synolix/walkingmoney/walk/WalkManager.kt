package com.synolix.walkingmoney.walk

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.synolix.walkingmoney.common.CommonUtils
import com.tencent.mmkv.MMKV

/**
 * Today's steps from the step-counter sensor, which counts from the device's start: the day's
 * first reading is kept as its base, and a reading below the base (a restart) starts it again.
 */
object WalkManager : SensorEventListener {
    private const val MMKV_STEP_BASE = "MMKV_STEP_BASE"
    private const val MMKV_STEP_BASE_TIME = "MMKV_STEP_BASE_TIME"

    var todaySteps = 0
        private set

    fun start(context: Context) {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        val total = event.values[0].toInt()
        val mmkv = MMKV.defaultMMKV()
        var base = mmkv.getInt(MMKV_STEP_BASE, -1)
        if (base < 0 || base > total || !CommonUtils.isSameDay(mmkv.getLong(MMKV_STEP_BASE_TIME, 0), System.currentTimeMillis())) {
            base = total
            mmkv.putInt(MMKV_STEP_BASE, base).putLong(MMKV_STEP_BASE_TIME, System.currentTimeMillis())
        }
        todaySteps = total - base
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
