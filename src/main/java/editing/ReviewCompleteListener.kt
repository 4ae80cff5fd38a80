/*
 * Handles the finished ReviewInfo request for a fragment. Nothing happens once the fragment has no
 * activity, and a failed task is dropped with no retry or message.
 */
package editing

import androidx.fragment.app.Fragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager

/** Launches the review flow once the review request has succeeded. */
class ReviewCompleteListener(private val fragment: Fragment, private val manager: ReviewManager) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        val activity = fragment.activity ?: return
        if (task.isSuccessful) manager.launchReviewFlow(activity, task.result)
    }
}
