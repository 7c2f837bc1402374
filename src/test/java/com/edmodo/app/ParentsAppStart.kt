/*
 * Runs AppStart's flow unchanged with ParentsTestRunner's manifest and resources, and writes its
 * screenshot to a separate file.
 */
package com.edmodo.app

import org.junit.runner.RunWith

/**
 * The parents app's start command (README, "Start the app"): AppStart in the parents flavour;
 * `mvn -B -q test -Dtest=ParentsAppStart` runs it, with the screenshot in
 * target/parents-start-screen.png.
 */
@RunWith(ParentsTestRunner::class)
class ParentsAppStart : AppStart() {
    override val screenshot = "target/parents-start-screen.png"
}
