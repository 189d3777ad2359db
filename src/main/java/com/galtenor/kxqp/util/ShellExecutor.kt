package com.galtenor.kxqp.util

/**
 * Runs a shell command line off the UI thread and hands its output (stdout and stderr together)
 * to the callback, on that background thread.
 */
object ShellExecutor {

    fun execute(command: String, callback: (String) -> Unit) {
        ThreadUtil.runInBackground {
            val output = runCatching {
                val process = ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start()
                val text = process.inputStream.bufferedReader().readText()
                process.waitFor()
                text
            }.getOrElse { it.toString() }
            callback(output)
        }
    }
}
