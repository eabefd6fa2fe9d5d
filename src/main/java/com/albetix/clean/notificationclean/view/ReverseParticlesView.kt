/*
 * Keeps 60 particles, each stepping straight toward a target point every frame and respawning at a
 * random spot when it arrives. start fills the list and sets running. onDraw moves and draws each
 * particle and requests the next frame while running stays true. stop clears both, which ends the
 * frame loop.
 */
package com.albetix.clean.notificationclean.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import java.util.Random

/**
 * Particles that start all over the view and fly into one point, as if drawn in by the cleaner.
 * start(x, y) sets the point and starts them; stop() clears them.
 */
class ReverseParticlesView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private class Particle(var x: Float, var y: Float, val speed: Float, val radius: Float)

    private val particles = ArrayList<Particle>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val random = Random()
    private var targetX = 0f
    private var targetY = 0f
    /**
     * onDraw checks this first; once it is false, onDraw draws nothing and stops requesting
     * frames.
     */
    private var running = false

    init {
        paint.color = Color.WHITE
    }

    fun start(x: Float, y: Float) {
        targetX = x
        targetY = y
        particles.clear()
        for (i in 0 until particleCount) {
            particles.add(newParticle())
        }
        running = true
        invalidate()
    }

    fun stop() {
        running = false
        particles.clear()
        invalidate()
    }

    private fun newParticle(): Particle {
        val density = resources.displayMetrics.density
        // The start point is random within the current width and height, so the view must already
        // be laid out; at size zero every particle begins at the top-left corner. Speed is 2 to 8
        // dp per frame and radius 1 to 3 dp, which is 6 to 24 px and 3 to 9 px at density 3.
        return Particle(random.nextFloat() * width, random.nextFloat() * height,
                (2 + random.nextFloat() * 6) * density, (1 + random.nextFloat() * 2) * density)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!running) return
        for (i in particles.indices) {
            val p = particles[i]
            val dx = targetX - p.x
            val dy = targetY - p.y
            val distance = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
            // A distance of no more than one step means the next step would reach or overshoot the
            // point. The replacement particle is first drawn in the next frame.
            if (distance <= p.speed) {
                // Reached the point: start again from somewhere else in the view
                particles[i] = newParticle()
            } else {
                // The particle moves exactly speed pixels along the unit vector. Example: from
                // (100, 0) toward (0, 0) at speed 6, dx / distance is -1, so x becomes 94.
                p.x += dx / distance * p.speed
                p.y += dy / distance * p.speed
                canvas.drawCircle(p.x, p.y, p.radius, paint)
            }
        }
        // Requests another onDraw on the next animation frame; this is what keeps the particles
        // moving.
        postInvalidateOnAnimation()
    }

    companion object {
        private const val particleCount = 60
    }
}
