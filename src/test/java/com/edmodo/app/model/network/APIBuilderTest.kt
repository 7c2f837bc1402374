/*
 * Checks how APIBuilder builds a URL from a base, path segments and query parameters.
 */
package com.edmodo.app.model.network

import org.junit.Assert.assertEquals
import org.junit.Test

class APIBuilderTest {

    @Test fun segmentsJoinWithOneSlashAndParametersAreSortedAndEncoded() {
        // The base's trailing slash is not doubled. Parameters are sorted by name, spaces become
        // "+", and ":" and "/" are percent-encoded.
        assertEquals(
            "http://localhost:8080/oauth/authorize?client_id=app&redirect_uri=edmodo%3A%2F%2Fauth&scope=a+b",
            APIBuilder("http://localhost:8080/")
                .addSegment("oauth").addSegment("authorize")
                .addParam("scope", "a b").addParam("redirect_uri", "edmodo://auth").addParam("client_id", "app")
                .build()
        )
    }

    @Test fun aQueryInTheBaseUrlIsContinuedAndANullValueStaysEmpty() {
        assertEquals(
            "http://localhost:8080/web?lang=en&code=&page=2",
            APIBuilder("http://localhost:8080/web?lang=en")
                .addParam("page", "1").addParam("page", "2").addParam("code", null)
                .build()
        )
    }
}
