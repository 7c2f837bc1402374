/*
 * Renders one answer option of a quiz question and reports taps on it to the listener. setAnswer
 * must be called on each bind: it picks the indicator and the background from the correctStatus
 * code, sets the selected and enabled states, and replaces both click listeners so that they use
 * the current values. If the answer has an attachment, the lazily created QuizAttachmentViewHolder
 * shows it, and a tap on the loaded image calls back into onImageClick, which opens an image
 * preview.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.QuizMultiChoiceAnswerNewItemBinding
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.quizzes.QuizAnswer
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.ui.adapter.BaseViewHolder

class MultipleChoiceViewHolder(override val binding: QuizMultiChoiceAnswerNewItemBinding, private val callback: MultipleChoiceViewHolderListener?) :
    BaseViewHolder(binding), QuizAttachmentViewHolder.IQuizAttachmentImageClickListener {

    /**
     * Built the first time it is used, over the included attachment layout, with preview ability 0
     * and no attachment callback; later binds reuse the same instance for whatever answer is
     * shown.
     */
    private val mAttachmentViewHolder by lazy { QuizAttachmentViewHolder.newInstance(binding.answerAttachment.root, 0) }

    interface MultipleChoiceViewHolderListener {
        fun onAnswerSelected(answerId: String?)
    }

    /**
     * Reached through the attachment holder once its image has loaded, because setAnswer registers
     * this holder as the image click listener.
     */
    override fun onImageClick(attachment: Attachable?) {
        ActivityUtil.startActivity(itemView.context, ImagePreviewActivity.createIntent(attachment, 6))
    }

    /**
     * Every argument is captured by the two click listeners below, so a stale listener is never
     * left from an earlier bind.
     */
    fun setAnswer(multiChoice: Boolean, answer: QuizAnswer?, selected: Boolean, enabled: Boolean, correctStatus: Int) {
        binding.imageviewIndicator.setImageResource(if (multiChoice) R.drawable.quiz_radio_indicator else R.drawable.quiz_checkbox_indicator)
        // 1 and 2 count as correct, 3 as incorrect, anything else is neutral
        binding.linearlayoutContainer.setBackgroundResource(when (correctStatus) {
            1, 2 -> R.drawable.quiz_radio_button_correct
            3 -> R.drawable.quiz_radio_button_incorrect
            else -> R.drawable.quiz_radio_button
        })
        binding.linearlayoutContainer.isSelected = selected
        binding.imageviewIndicator.isSelected = selected
        binding.richtextviewAnswer.isEnabled = enabled
        binding.linearlayoutContainer.isEnabled = enabled
        binding.richtextviewAnswer.setRichText(answer?.text)
        // The same guard is used on the text and on the container, so a tap on either behaves the
        // same way.
        binding.richtextviewAnswer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap is forwarded only when the option is enabled and either not yet selected
                // or multiChoice is false; for example, with multiChoice true and selected true
                // the tap is ignored, while with multiChoice false it is forwarded again.
                if (enabled && (!selected || !multiChoice)) {
                    callback?.onAnswerSelected(answer?.id)
                }
            }
        })

        binding.linearlayoutContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (enabled && (!selected || !multiChoice)) {
                    callback?.onAnswerSelected(answer?.id)
                }
            }
        })

        // The attachment is cleared even when none is shown, so a recycled row does not keep the
        // previous answer's image.
        if (answer?.attachment != null) {
            mAttachmentViewHolder.setLoadingContainerVisibility(false)
            mAttachmentViewHolder.setAttachment(answer.attachment)
            mAttachmentViewHolder.setImageClickListener(this)
            binding.answerAttachment.root.visibility = View.VISIBLE
        } else {
            binding.answerAttachment.root.visibility = View.GONE
            mAttachmentViewHolder.setAttachment(null)
        }
    }
}
