/*
 * Fetches A/B test groups. The After hooks save every answer with ABTestUtils.saveAbTestState once
 * a call returns, so callers need not store it themselves.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.util.ABTestUtils
import com.edmodo.network.http.After
import com.edmodo.network.http.GET
import com.edmodo.network.http.Guest
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * A/B tests: the group the user is in for each test. Every answer is kept through
 * ABTestUtils.saveAbTestState, where the ABTestUtils checks read it.
 */
interface AbTestsService {

    /** Asked before sign-in too (the student sign-up form's parent-phone tab). */
    @GET(url = "/ab_tests/{key}")
    @Guest
    @After(SaveAbTest::class)
    fun getAbTestByKey(@Path key: String): AbTest?

    /**
     * [names] are the test keys, separated by commas.
     */
    @GET(url = "/ab_tests")
    @After(SaveAbTests::class)
    fun getMultiAbTests(@Query names: String): List<AbTest>?

    data class AbTest(val name: String? = null, val group: String? = null)

    class SaveAbTest : After.InvokeAfter<AbTest> {
        // Index 0 of args is the key getAbTestByKey was called with. It is used only when the
        // result or its name is null. A non-String value there leaves the name null.
        override fun invoke(args: Array<out Any?>?, result: AbTest?) {
            // A test the server does not know is stored under the asked key with no group.
            ABTestUtils.saveAbTestState(result?.name ?: args?.getOrNull(0) as? String, result?.group)
        }
    }

    class SaveAbTests : After.InvokeAfter<List<AbTest>> {
        override fun invoke(args: Array<out Any?>?, result: List<AbTest>?) {
            // A null result saves nothing. There is no fallback name here, because the list does
            // not say which of the asked keys went unanswered.
            result?.forEach { ABTestUtils.saveAbTestState(it.name, it.group) }
        }
    }
}
