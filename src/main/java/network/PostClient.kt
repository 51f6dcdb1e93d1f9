/*
 * Sends one POST per call over a fresh HttpURLConnection. It writes the JSON as UTF-8 and reads
 * the whole reply as a single string.
 */
package network

import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts a JSON object as the request body and gives back the response text. A failed connection
 * or an error status throws IOException to the caller.
 */
class PostClient {

    @Throws(IOException::class)
    fun post(url: String, json: JSONObject): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(json.toString().toByteArray(Charsets.UTF_8)) }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs on success and on failure alike, so every call releases its connection.
            connection.disconnect()
        }
    }
}
