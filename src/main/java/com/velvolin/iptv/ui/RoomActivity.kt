package com.velvolin.iptv.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.velvolin.iptv.BuildConfig
import com.velvolin.iptv.R
import com.velvolin.iptv.core.BrandManager
import com.velvolin.iptv.core.Device
import com.velvolin.iptv.core.Net
import com.velvolin.iptv.core.Prefs
import com.velvolin.iptv.core.RegisterReq
import com.velvolin.iptv.databinding.ActivityRoomBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Pantalla que pide el número de habitación.
 * Al pulsar Continuar: registra/actualiza la tele con el room_number
 * y va al splash.
 */
class RoomActivity : AppCompatActivity() {
    private lateinit var binding: ActivityRoomBinding
    private var submitting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRoomBinding.inflate(layoutInflater)
        setContentView(binding.root)

        BrandManager.applyLogo(binding.logo)
        binding.btnContinue.setOnClickListener { submit() }
        binding.etRoom.setOnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_DONE) {
                submit(); true
            } else false
        }
        binding.etRoom.requestFocus()
    }

    private fun submit() {
        // Guards against a double tap or the IME Done key firing a second registration while one
        // is still running. The flag is never cleared, because the activity always finishes
        // afterwards.
        if (submitting) return
        val room = binding.etRoom.text.toString().trim()
        if (room.isEmpty()) {
            Toast.makeText(this, getString(R.string.room_hint), Toast.LENGTH_SHORT).show()
            return
        }
        submitting = true
        // The room is saved locally before the network call, so it is kept even if registration
        // fails or times out.
        Prefs.setRoomNumber(this, room)
        binding.status.visibility = View.VISIBLE
        binding.status.showLoading(getString(R.string.room_registering))

        lifecycleScope.launch {
            // Registro best-effort con timeout corto: no bloquea si no hay red.
            withContext(Dispatchers.IO) {
                // runCatching absorbs any network or server failure, so a failed registration
                // never stops the move to the splash screen.
                runCatching {
                    // Registration gives up after 8000 ms (8 s). On timeout the result is null and
                    // execution continues, so with no network the screen still moves on after 8
                    // seconds at most.
                    withTimeoutOrNull(8000) {
                        Net.device.register(
                            RegisterReq(
                                device_id = Device.id(this@RoomActivity),
                                key = Device.activationKey(this@RoomActivity),
                                model = Build.MODEL,
                                platform = "tv",
                                app = BuildConfig.VERSION_NAME,
                                room = room,
                            )
                        )
                    }
                }
            }
            // Runs after the registration attempt in every case, whether it succeeded, failed or
            // timed out.
            startActivity(Intent(this@RoomActivity, SplashActivity::class.java))
            finish()
        }
    }
}
