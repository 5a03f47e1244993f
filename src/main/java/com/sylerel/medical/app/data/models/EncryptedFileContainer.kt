/*
 * Serves XOR-obscured asset files as plain input streams. A URL under the asset prefix is mapped
 * to a ".bin" asset in the current language folder. The decryptedStream getter creates a pipe,
 * hands its write end to a background task running writeDecryptedStream, and returns the read end
 * at once, so the caller reads bytes while they are still being decoded. The key is the package
 * name's bytes, applied cyclically across the whole file. mimeType and encoding say how the
 * decoded bytes should be treated.
 */
package com.sylerel.medical.app.data.models

import com.sylerel.medical.app.application.MyApplication
import android.webkit.MimeTypeMap
import app.dictionary.search.AppConstants
import app.dictionary.search.AppExecutors
import java.io.InputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.nio.charset.Charset
import java.util.Locale

class EncryptedFileContainer(val url: String) {
    companion object {
        /**
         * Only the prefix is checked; the language folder is stripped later, in
         * writeDecryptedStream.
         */
        fun isEncryptedFile(url: String): Boolean {
            return url.startsWith("file:///android_asset/m")
        }

        @JvmStatic
        fun writeDecryptedStream(pipeOut: PipedOutputStream, container: EncryptedFileContainer) {
            pipeOut.use { out ->
                try {
                    // Extrai o nome do arquivo da URL
                    val filename = container.url.replace(
                        "file:///android_asset/m/" + StaticData.lang + "/",
                        ""
                    )
                    val context = MyApplication.getAppContext()
                    // Abre o arquivo cifrado dos assets
                    val inputStream =
                        context.assets.open("m/" + StaticData.lang + "/" + filename + ".bin")
                    // The key comes from the package name, so a build with a different package
                    // name decodes the same assets to different bytes.
                    val key = context.packageName.toByteArray(Charset.defaultCharset())

                    // Decripta o arquivo
                    val buffer = ByteArray(4096)
                    var bytesRead: Int
                    // skipped counts bytes across all reads, so the key position carries on from
                    // one chunk to the next instead of restarting at each buffer; with a 20-byte
                    // key, byte 4096 uses key index 4096 % 20 = 16.
                    var skipped = 0
                    // use closes the asset stream whether the copy ends or throws.
                    inputStream.use {
                        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                            for (i in 0 until bytesRead) {
                                buffer[i] = (buffer[i].toInt() xor key[skipped++ % key.size].toInt()).toByte()
                            }
                            out.write(buffer, 0, bytesRead)
                        }
                    }
                } catch (e: Exception) {
                    // A failure is only logged; the pipe is still closed below, so the reader gets
                    // end of stream rather than an exception.
                    AppConstants.logError("EncryptedFile", "getDecryptedStream", e)
                }
                out.flush()
                out.close()
            }
        }
    }


    val mimeType: String
        get() {
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            if (extension != null) {
                val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension.lowercase(Locale.ROOT)
                )
                if (mime != null) {
                    return mime
                }
            }
            return "image/*" // MIME type padrão
        }

    val encoding: String
        get() = "UTF-8"

    val decryptedStream: InputStream
        get() {
            val pipeOut = PipedOutputStream()
            // The pipe is connected before the writer starts; writing runs on another thread
            // because a piped pair used from one thread can block once its buffer fills.
            val pipeIn = PipedInputStream(pipeOut)
            AppExecutors.getBackgroundExecutor().execute {
                // Escreve o arquivo decriptado no pipeOut
                writeDecryptedStream(pipeOut, this@EncryptedFileContainer)
            }
            return pipeIn
        }
}
