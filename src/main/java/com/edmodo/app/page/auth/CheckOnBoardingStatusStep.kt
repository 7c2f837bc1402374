/*
 * Shows the wait indicator, looks up the step inside withIO, opens that step on the activity, then
 * hides the indicator.
 */
package com.edmodo.app.page.auth

import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.page.auth.step.UserRegStepHelper
import com.edmodo.library.core.kotlin.withIO

/**
 * Finds the onboarding step after [currentStep] (null: the first due step) and opens it in the
 * sign-in screen, with the wait indicator up while the step is worked out.
 */
internal suspend fun checkOnBoardingStatusStep(activity: AuthActivity, currentStep: String?) {
    activity.showWaitIndicator(false)
    // The finally block hides the indicator even when the lookup throws or the coroutine is
    // cancelled.
    try {
        val nextStep = withIO { UserRegStepHelper.getNextOnboardingStep(currentStep) }
        activity.goToOnBoardingStep(nextStep)
    } finally {
        activity.hideWaitIndicator()
    }
}
