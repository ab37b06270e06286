/*
 * Collects the form and posts it once per tap, guarded by the sending flag. The flag is cleared by
 * both Volley callbacks. A picked image is decoded in onActivityResult and kept in screenshot
 * until send encodes it. Only a status field of 200 in the JSON reply closes the screen. Any other
 * reply, or a network error, shows a failure toast and leaves the form filled so it can be sent
 * again.
 */
package com.fenledex.vpn.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.android.volley.Request
import com.fenledex.vpn.R
import com.fenledex.vpn.utils.AppAPI
import com.fenledex.vpn.utils.GetSomeUniqueKeys
import com.fenledex.vpn.utils.SingleVolleyRequestQueue
import com.fenledex.vpn.utils.Utils
import com.fenledex.vpn.utils.XJsonObjectRequest
import org.json.JSONObject

/**
 * Feedback form: a message, an optional e-mail and an optional screenshot (picked from the gallery,
 * scaled and compressed by Utils), posted as JSON to app/v2/feedback. An empty message is refused.
 */
class FeedBackActivity : BaseActivity() {
    /**
     * Stays null until a gallery pick decodes. It is then sent Base64-encoded; with no pick an
     * empty string is sent instead.
     */
    private var screenshot: Bitmap? = null
    /**
     * Blocks a second request while one is in flight. Both the success and the error callbacks
     * reset it, so a failed send can be retried.
     */
    private var sending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_feedback_image).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
        }
        findViewById<Button>(R.id.btn_feedback_send).setOnClickListener { send() }
    }

    private fun send() {
        val content = findViewById<EditText>(R.id.et_feedback_content).text.toString().trim()
        // Checked before the sending flag is touched, so a refused empty form never leaves the
        // flag set.
        if (content.isEmpty()) {
            Toast.makeText(this, R.string.string_feedback_empty, Toast.LENGTH_SHORT).show()
            return
        }
        if (sending) return
        sending = true
        val params = JSONObject()
        params.put("appId", "10003")
        params.put("deviceId", GetSomeUniqueKeys.getUniqueId(this))
        params.put("content", content)
        params.put("email", findViewById<EditText>(R.id.et_feedback_email).text.toString().trim())
        params.put("image", screenshot?.let { Utils.bitmapToBase64(it) } ?: "")
        val request = object : XJsonObjectRequest(
            Request.Method.POST, AppAPI.API + "app/v2/feedback", params,
            { response ->
                sending = false
                // Success is read from the reply body, not the HTTP status: a reply without status
                // gives optInt's 0 and counts as failure.
                if (response.optInt("status") == 200) {
                    Toast.makeText(this, R.string.string_feedback_sent, Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    Toast.makeText(this, R.string.string_feedback_failed, Toast.LENGTH_SHORT).show()
                }
            },
            {
                sending = false
                Toast.makeText(this, R.string.string_feedback_failed, Toast.LENGTH_SHORT).show()
            }) {
            // Every feedback request carries the headers built by GetSomeUniqueKeys.getHead.
            override fun getHeaders(): Map<String, String> = GetSomeUniqueKeys.getHead()
        }
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(request)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled picker returns no OK result or no uri and is ignored, so any earlier
        // screenshot stays.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && uri != null) {
            try {
                screenshot = Utils.getBitmapFromUri(this, uri)
                findViewById<ImageView>(R.id.iv_feedback_image).setImageBitmap(screenshot)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private const val PICK_IMAGE = 1
    }
}
