/*
 * Shows a settings screen that links a brightness slider and five switch buttons to system
 * settings and stored preference flags. On load, refreshSwitchStates turns the stored brightness
 * level into a slider position. It also puts each stored flag, plus the live GPS state, into the
 * selected state of its button. The slider listener and click handlers write new states back to
 * PrefsUtil under the same keys, and some also write Settings.System values.
 */
package com.xd.powersave.optimization.ui.home

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar

import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.StatusBarHelper

class KSDModeCustomActivity : BaseKSDActivity() {

    /**
     * Only request 1001 is handled, which the location button starts. The result code is ignored
     * because GPS is read fresh from LocationManager, so the button shows whatever the user chose
     * in the system screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            val locationManager =
                getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            findViewById<ImageButton>(R.id.iv_check_6).isSelected = gps
        }

    }

    override fun initData() {
        refreshSwitchStates()
    }

    /**
     * Reads the same keys that the click handlers and the optimize screen write, so every switch
     * except location shows the last stored choice rather than the current system value.
     */
    private fun refreshSwitchStates() {
        //亮度等级4表示自动亮度
        val brightness = PrefsUtil.getInt("light_level")
        // Level 4 puts the slider at 255, the position onProgressChanged treats as automatic
        // brightness, so the slider and the stored level agree.
        if (brightness == 4) {
            findViewById<SeekBar>(R.id.seekbar).progress = 255
        } else {
            // Level L sits at (L+1)*64-1, so level 0 is 63, 1 is 127 and 2 is 191; level 3 stops at
            // 254, because 255 means auto.
            findViewById<SeekBar>(R.id.seekbar).progress = minOf((brightness+1)*64-1, 254)
        }
        PrefsUtil.put("light_level",brightness)

        findViewById<ImageButton>(R.id.iv_check_2).isSelected = PrefsUtil.getBoolean("shock")
        findViewById<ImageButton>(R.id.iv_check_3).isSelected = PrefsUtil.getBoolean("synchro")
        findViewById<ImageButton>(R.id.iv_check_4).isSelected = PrefsUtil.getBoolean("bluetooth")
        findViewById<ImageButton>(R.id.iv_check_5).isSelected = PrefsUtil.getBoolean("screen_rotation")
        // Location is read from the system each time, not from PrefsUtil, because the user changes
        // it in the system screen rather than here.
        val locationManager =
            getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        findViewById<ImageButton>(R.id.iv_check_6).isSelected = gps

    }

    override fun initView(savedInstanceState: Bundle?) {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarHelper.setStatusBarPadding(this, rlTop)
        StatusBarHelper.setTransparent(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            // fromUser is not checked, so any progress change writes system settings, including
            // one set in code. Stored levels round down: progress 200 stores 200/64 = 3, which
            // reloads as 254, and progress 40 stores 0, which reloads as 63.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (progress == 255) {
                    PrefsUtil.put("light_level",4)
                    Settings.System.putInt(
                        contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                    )
                } else {
                    // Manual mode is set so that the raw SCREEN_BRIGHTNESS value written next is
                    // the one the display uses.
                    Settings.System.putInt(
                        contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                    )
                    Settings.System.putInt(
                        contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS,
                        progress
                    )
                    PrefsUtil.put("light_level",progress/64)
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        //触动震动
        ClickBinder.bind(findViewById(R.id.iv_check_2), object : ClickBinder.ClickListener {
            override fun onClick() {
                // The flag is read before it is toggled, so the 1500 ms vibration fires only when
                // switching from off to on.
                val shock = PrefsUtil.getBoolean("shock")
                if (!shock) {
                    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    vibrator.vibrate(1500)
                }
                PrefsUtil.put("shock",!shock)
                findViewById<ImageButton>(R.id.iv_check_2).isSelected = !shock
            }
        })
        //自动同步
        ClickBinder.bind(findViewById(R.id.iv_check_3), object : ClickBinder.ClickListener {
            override fun onClick() {
                // Only the stored flag and the button change here; no system setting is written.
                val synchro = PrefsUtil.getBoolean("synchro")

                PrefsUtil.put("synchro",!synchro)
                findViewById<ImageButton>(R.id.iv_check_3).isSelected = !synchro
            }
        })
        //蓝牙设置
        ClickBinder.bind(findViewById(R.id.iv_check_4), object : ClickBinder.ClickListener {
            override fun onClick() {
                // As with sync, this only flips the stored flag and the button.
                val bluetooth = PrefsUtil.getBoolean("bluetooth")
                PrefsUtil.put("bluetooth",!bluetooth)
                findViewById<ImageButton>(R.id.iv_check_4).isSelected = !bluetooth
            }
        })
        //屏幕旋转
        ClickBinder.bind(findViewById(R.id.iv_check_5), object : ClickBinder.ClickListener {
            override fun onClick() {
                val rotation = PrefsUtil.getBoolean("screen_rotation")
                // ACCELEROMETER_ROTATION 1 lets the screen follow the sensor and 0 locks it. The
                // value written is the inverse of the old flag, so the system setting and the flag
                // move together.
                if (!rotation) {
                    Settings.System.putInt(
                        contentResolver,
                        Settings.System.ACCELEROMETER_ROTATION,
                        1
                    )
                } else {
                    Settings.System.putInt(
                        contentResolver,
                        Settings.System.ACCELEROMETER_ROTATION,
                        0
                    )
                }
                PrefsUtil.put("screen_rotation",!rotation)
                findViewById<ImageButton>(R.id.iv_check_5).isSelected = !rotation
            }
        })
        //定位设置，返回后在onActivityResult中刷新状态
        ClickBinder.bind(findViewById(R.id.iv_check_6), object : ClickBinder.ClickListener {
            override fun onClick() {
                val intent = Intent()
                intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                startActivityForResult(intent,1001)
            }
        })

    }

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_mode_custom
    }
}
