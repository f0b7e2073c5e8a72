package com.eltenix.analytics.internal.platform.repository.utils

import android.os.Build
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

internal class RootDetector {
    companion object {
        /**
         * Returns true if the build tags contain "test-keys", a su binary exists at a known path,
         * or which finds su on the path. Any exception is printed and yields false.
         */
        fun isRooted(): Boolean {
            try {
                return (Build.TAGS != null && Build.TAGS.contains("test-keys")) || hasSuFile() || hasSuInPath()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

        // Возвращает true, если which нашёл su, то есть вывел хотя бы одну строку
        fun hasSuInPath(): Boolean {
            val outputLines = ArrayList<String>()

            // If which cannot be started, the method returns false before any output is read.
            val process = try {
                Runtime.getRuntime().exec(
                    arrayOf(
                        "/system/xbin/which",
                        "su"
                    )
                )
            } catch (e: Exception) {
                return false
            }

            try {
                val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))

                while (true) {
                    val line = bufferedReader.readLine() ?: break
                    outputLines.add(line)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                process.destroy()
            }

            // which prints the path of su when it finds one, and nothing otherwise.
            return outputLines.isNotEmpty()
        }

        fun hasSuFile(): Boolean {
            try {
                // Fixed list of locations checked in order; the first existing file ends the
                // search.
                val paths = arrayOf<String>(
                    "/sbin/su",
                    "/system/bin/su",
                    "/system/xbin/su",
                    "/data/local/xbin/su",
                    "/data/local/bin/su",
                    "/system/sd/xbin/su",
                    "/system/bin/failsafe/su",
                    "/data/local/su"
                )

                var i = 0
                while (i < paths.size) {
                    val path = paths[i]
                    if (File(path).exists()) {
                        return true
                    }

                    ++i
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return false
        }
    }
}
