/*
 * A borderless, non-cancellable dialog that counts down 3, 2, 1, scaling each number from 1.5 to
 * normal size, then closes and runs the completion callback. startCountDownAnimation calls itself
 * from each animation's end, stepping currentIndex, so one call drives the whole sequence. It must
 * come after show(), since the binding is only created in onCreate. Each step takes 900 ms plus a
 * 100 ms pause, so the callback fires about 3.2 s after the first call.
 */
package com.dorrivan.urecord.com.dorrivan.urecord.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.Window

import com.blankj.utilcode.util.LogUtils
import com.dorrivan.urecord.databinding.DialogCountdownBinding

class CountDownDialog(context: Context) : Dialog(context) {
    private lateinit var binding: DialogCountdownBinding
    private var currentIndex = 0
    private val countdownNumbers = intArrayOf(3, 2, 1)
    private var onCountDownCompleteListener: (() -> Unit)? = null

    fun setOnCountDownCompleteListener(listener: (() -> Unit)) {
        onCountDownCompleteListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogCountdownBinding.inflate(LayoutInflater.from(context),null,false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun onStart() {
        super.onStart()
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window?.attributes
        // The window is fixed at 1200 by 1200 pixels on every screen, over a transparent
        // background so only the number shows.
        params?.width = 1200
        params?.height = 1200
        window?.attributes = params
    }

    fun startCountDownAnimation() {
        LogUtils.w("修复问题",currentIndex)
        // Once all three numbers have shown, the dialog closes at once and the callback runs 200
        // ms later. currentIndex is never reset, so calling again afterwards comes straight here.
        if (currentIndex >= countdownNumbers.size) {
            // 动画完成后的操作
            Handler(Looper.getMainLooper()).postDelayed({
                onCountDownCompleteListener?.invoke()
            },200)
            dismiss()
            return
        }
        val countdownNumber = countdownNumbers[currentIndex]
        binding.text.text = countdownNumber.toString()
        currentIndex++
        val animator = createScaleAnimator(binding.text)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // 在主线程中延迟0.1秒再执行下一次动画
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    startCountDownAnimation()
                }, 100)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }


    fun createScaleAnimator(view: View): ObjectAnimator {
        val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.5f, 1f)
        val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.5f, 1f)

        val animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXHolder, scaleYHolder)
        animator.duration = 900
        return animator
    }


}
