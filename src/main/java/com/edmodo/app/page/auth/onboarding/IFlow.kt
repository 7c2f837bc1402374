/*
 * Contract for a multi-step flow: its list of steps and the current one.
 */
package com.edmodo.app.page.auth.onboarding

/**
 * A flow of steps and the step the user is on.
 */
interface IFlow {

    fun getSteps(): List<IStep>?

    fun getCurStep(): IStep?
}
