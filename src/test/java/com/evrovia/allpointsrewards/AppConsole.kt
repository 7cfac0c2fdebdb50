/*
 * The backend is started before the host and stopped in finally, even when start or a command
 * throws. Each input line not starting with '#' is echoed after '>', run, and followed by the
 * screen; a failing line prints '!' with its error and the session goes on.
 */
package com.evrovia.allpointsrewards

import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.Backend
import java.io.File

/**
 * The start command's program (tools/start): starts the backend replacement, runs the app from its start, prints
 * the screen, then does each line read from the file named by -Dconsole.input (or standard input) and prints the
 * screen again. Not a test: the surefire run leaves it out by its name.
 */
@RunWith(RobolectricTestRunner::class)
class AppConsole {
    companion object {
        @BeforeClass @JvmStatic
        fun device() = AppHost.prepareJvm()
    }

    @Test
    fun run() {
        val backend = Backend.start()
        try {
            val host = AppHost().start()
            print(host.screen())
            val input = System.getProperty("console.input")?.let { File(it).bufferedReader() } ?: System.`in`.bufferedReader()
            input.lineSequence().filter { !it.startsWith("#") }.forEach { line ->
                println("> $line")
                // A failure raised through reflection arrives wrapped in
                // InvocationTargetException, so its cause is printed instead of the wrapper's
                // message.
                runCatching { host.run(line) }.onFailure { println("! ${if (it is java.lang.reflect.InvocationTargetException) it.cause else it.message}") }
                print(host.screen())
            }
        } finally {
            backend.stop()
        }
    }
}
