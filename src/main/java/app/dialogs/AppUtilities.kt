package app.dialogs

import android.app.Activity
import android.content.res.Resources
import android.content.ContentValues
import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AlertDialog
import app.dictionary.search.AdsConfigManager
import app.dictionary.search.AppConstants
import app.dictionary.search.RemoteStringCache
import app.dictionary.search.readAssetText
import app.fallback.FallbackAdProvider
import app.modules.AppLogger
import app.modules.FileManager
import app.modules.JsonArrayWrapper
import app.modules.JsonObjectWrapper
import app.providers.AdProvider
import app.providers.DefaultAdProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ads.adsnetworks.base.RewardItem
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.jalnevo.dictionaries.dictionary16.R
import cylalix.AdSession
import cylalix.Owner
import org.json.JSONException
import java.io.IOException
import java.util.Locale

// Utility functions for the app operations
object AppUtilities {
    /**
     * Shows a rewarded-ad offer dialog for clearing history.
     */
    @JvmStatic
    fun showRewardedClearHistoryDialog(
        activity: Activity,
        placeRewarded: AdsManager.Companion.Place,
        onError: (String) -> Unit,
        onNegativeClose: () -> Unit,
        onRewarded: (RewardItem) -> Unit,
        onAdDissmisIfRewarded: () -> Unit
    ) {

        // Create a new builder for the rewarded ads dialog
        val builder = AlertDialog.Builder(activity)
        // Get the application context
        val appContext: Context? = MyApplication.appContext
        // Get the repository
        val repository: AdsConfigManager = MyApplication.AppContextHolder.getInstance().repository
        // Get the remote string cache
        val remoteStrings: RemoteStringCache = repository.scannerDialogStrings

        // Set the message and title
        builder.setMessage(
            remoteStrings.getLocalizedString(
                activity,
                R.string.alert_start_rewarded_for_clear_history_msg
            )
        )
            .setTitle(
                remoteStrings.getLocalizedString(
                    activity,
                    R.string.alert_start_rewarded_for_clear_history_title
                )
            )

        // Set the positive button text
        val positiveText = remoteStrings.getLocalizedString(
            activity,
            R.string.scanner_active_rewarded_ads_ok
        )
        // The dialog is made non-cancelable below, so back press and outside taps do nothing, and
        // one of these three buttons is the only way to close it.
        builder.setPositiveButton(
            positiveText,
            RewardedAdDialogClickListener(
                placeRewarded,
                activity,
                onAdDissmisIfRewarded,
                onError,
                onRewarded
            )
        )

        // Set the negative button text
        val negativeText = remoteStrings.getLocalizedString(
            activity,
            R.string.scanner_active_rewarded_ads_cancel
        )
        builder.setNegativeButton(
            negativeText,
            DismissClickListener(placeRewarded, onNegativeClose, 0)
        )

        // Set the neutral button text
        val neutralText = remoteStrings.getLocalizedString(
            activity,
            R.string.scanner_active_rewarded_ads_bay_premium
        )
        builder.setNeutralButton(
            neutralText,
            PremiumBayClickListener(placeRewarded, activity)
        )

        // Set the cancelable property
        builder.setCancelable(false)

        // Create the alert dialog
        val alertDialog = builder.create()
        // Set the show listener
        alertDialog.setOnShowListener(
            ButtonColorOnShowListener(
                alertDialog,
                repository
            )
        )
        // Show the alert dialog
        alertDialog.show()
    }

    // Converts exception to string
    @JvmStatic
    fun getStackTraceString(e: Exception): String {
        val sb = StringBuilder()
        // Only the frames are written, one per line. The exception's message and cause are not
        // included.
        for (element in e.stackTrace) {
            sb.append(element.toString()).append("\n")
        }
        return sb.toString()
    }

    // Returns a long value for the given key from a JsonObjectWrapper
    @JvmStatic
    fun getJsonLong(x: JsonObjectWrapper, key: String, defaultValue: Long): Long {
        // JSONObject is not thread-safe, so every accessor locks x.json itself. optLong returns
        // defaultValue when the key is missing or cannot be read as a number.
        synchronized(x.json) {
            return x.json.optLong(key, defaultValue)
        }
    }

    // Returns a JsonArrayWrapper for the given key from a JsonObjectWrapper
    @JvmStatic
    fun getJsonArray(x: JsonObjectWrapper, key: String): JsonArrayWrapper {
        synchronized(x.json) {
            val jarr = x.json.optJSONArray(key)
            // A missing key or a non-array value gives an empty wrapper, never null.
            return if (jarr != null) JsonArrayWrapper(jarr) else JsonArrayWrapper()
        }
    }

    // Parses a JSON object from a string
    @JvmStatic
    fun parseJsonObject(string: String?, keyAdded: String?): JsonObjectWrapper {
        // On a parse failure this returns an empty wrapper instead of throwing. The exception text
        // is logged only when keyAdded is non-null.
        var errorMessage = ""
        try {
            return JsonObjectWrapper(string)
        } catch (e: JSONException) {
            if (keyAdded != null) errorMessage += "$keyAdded: " + e.toString()
            AppLogger.log(errorMessage, 0, 0, true)
            return JsonObjectWrapper()
        }
    }

    // Returns a merged JsonObject from multiple JsonObjects
    @JvmStatic
    fun mergeJsonObjects(vararg from: JsonObjectWrapper?): JsonObjectWrapper {
        val to = JsonObjectWrapper()

        // Arguments are merged left to right and null ones are skipped, so later objects win on
        // shared keys. For example, merging {a:1} with {a:2,b:3} gives {a:2,b:3}.
        for (j in from) {
            if (j != null) {
                synchronized(to.json) {
                    synchronized(j.json) {
                        for (key in j.json.keys()) {
                            try {
                                // A key whose put throws JSONException is silently left out of the
                                // result.
                                to.json.put(key, j.json.get(key))
                            } catch (e: JSONException) {
                            }
                        }
                    }
                }
            }
        }
        return to
    }

    // Puts a double value to a JsonObjectWrapper
    @JvmStatic
    fun putJsonDouble(x: JsonObjectWrapper, key: String, value: Double) {
        try {
            synchronized(x.json) {
                // JSONObject rejects NaN and infinite doubles with JSONException; that case is
                // logged here, not thrown.
                x.json.put(key, value)
            }
        } catch (e: JSONException) {
            val errorText =
                "JSON error in ADCJSON putDouble(): " + " with key: " + key + " and value: " + value
            AppLogger.log(errorText, 0, 0, true)
        }
    }

    // Puts a JsonArrayWrapper to a JsonObjectWrapper
    @JvmStatic
    fun putJsonArray(x: JsonObjectWrapper, key: String, array: JsonArrayWrapper) {
        try {
            synchronized(x.json) {
                x.json.put(key, array.array)
            }
        } catch (e: JSONException) {
            val errorText =
                "JSON error in ADCJSON putArray(): " + e.toString() + " with key: " +
                        key + " and value: " + array
            AppLogger.log(errorText, 0, 0, true)
        }
    }

    // Puts a JsonObjectWrapper to a JsonObjectWrapper
    @JvmStatic
    fun putJsonObject(x: JsonObjectWrapper, key: String, value: JsonObjectWrapper) {
        try {
            synchronized(x.json) {
                x.json.put(key, value.json)
            }
        } catch (e: JSONException) {
            val errorText =
                "JSON error in ADCJSON putObject(): " + e.toString() + " with key: " +
                        key + " and value: " + value
            AppLogger.log(errorText, 0, 0, true)
        }
    }

    // Puts a string value to a JsonObjectWrapper
    @JvmStatic
    fun putJsonString(x: JsonObjectWrapper, key: String, value: String?) {
        try {
            x.putString(key, value)
        } catch (e: JSONException) {
            val errorText =
                "JSON error in ADCJSON putString(): " + e.toString() + " with key: " +
                        key + " and value: " + value
            AppLogger.log(errorText, 0, 0, true)
        }
    }

    // Inserts a row in a transaction
    @JvmStatic
    fun insertRowInTransaction(table: String, values: ContentValues, db: SQLiteDatabase) {
        // The outer catch takes any Throwable, including failures in beginTransaction or
        // endTransaction, so this method never throws to its caller.
        try {
            // The inner finally always calls endTransaction. If insertOrThrow fails,
            // setTransactionSuccessful is skipped, so the insert is rolled back and only logged.
            try {
                db.beginTransaction()
                db.insertOrThrow(table, null, values)
                db.setTransactionSuccessful()
            } catch (e: SQLException) {
                val logMessage =
                    "Exception on insert to " + table + ", db version:" +
                            db.version + ". Values: " + values.toString() + " caused: " + e.toString()
                AppLogger.log(logMessage, 0, 1, true)
            } finally {
                db.endTransaction()
            }
        } catch (e: Throwable) {
            val logMessage =
                "Error on insert to " + table + ", db version:" +
                        db.version + ". Values: " + values.toString() + " caused: " + e.toString()
            AppLogger.log(logMessage, 0, 0, true)
        }
    }

    // Converts a JsonArrayWrapper to a string array
    @JvmStatic
    fun jsonArrayToStringArray(u: JsonArrayWrapper): Array<String?> {
        synchronized(u.array) {
            // The array has the same length as u.array, with each slot filled from u.getString at
            // the same index.
            val strings = arrayOfNulls<String>(u.array.length())
            for (i in 0 until u.array.length()) {
                strings[i] = u.getString(i)
            }
            return strings
        }
    }

    // Puts an integer value to a JsonObjectWrapper
    @JvmStatic
    fun putJsonInteger(value: Int, u: JsonObjectWrapper, key: String) {
        try {
            u.putInteger(value, key)
        } catch (e: JSONException) {
            val errorTxt =
                "JSON error in ADCJSON putInteger(): " + e.toString() + " with key: " +
                        key + " and value: " + value
            AppLogger.log(errorTxt, 0, 0, true)
        }
    }

    // Puts a boolean value to a JsonObjectWrapper
    @JvmStatic
    fun putJsonBoolean(x: JsonObjectWrapper, key: String, value: Boolean) {
        try {
            synchronized(x.json) {
                x.json.put(key, value)
            }
        } catch (e: JSONException) {
            val errorText =
                "JSON error in ADCJSON putBoolean(): " + e.toString() +
                        " with key: " + key + " and value: " + value
            AppLogger.log(errorText, 0, 0, true)
        }
    }

    // Checks if a session is not finished
    @JvmStatic
    fun checkSessionNotFinished(session: AdSession) {
        if (session.finished) {
            throw IllegalStateException("AdSession is finished")
        }
    }

    // Loads a JsonObjectWrapper from a file
    @JvmStatic
    fun loadJsonObjectFromFile(filePath: String): JsonObjectWrapper {
        try {
            // Both a read failure and unparsable content yield an empty wrapper, so callers cannot
            // tell a missing file from an empty object.
            return parseJsonObject(
                FileManager.readFile(filePath, false).toString(),
                "loadObject from filepath $filePath"
            )
        } catch (e: IOException) {
            val errorStr = "IOException in ADCJSON's loadObject: " + e.toString()
            AppLogger.log(errorStr, 0, 0, true)
        }
        return JsonObjectWrapper()
    }

    // Checks if a session is started
    @JvmStatic
    fun checkSessionStarted(session: AdSession) {
        // Both flags are checked: started must be true and finished false. The started check runs
        // first, so a session that is neither started nor finished reports "not started".
        if (!session.started) {
            throw IllegalStateException("AdSession is not started")
        }
        checkSessionNotFinished(session)
    }

    // Logs an exception with a message
    @JvmStatic
    fun logExceptionWithMessage(message: String?, originalThrowable: Throwable) {
        try {
            // The message is logged only when non-empty, and before recordException so that it
            // comes ahead of the recorded exception.
            if (!TextUtils.isEmpty(message)) {
                FirebaseCrashlytics.getInstance().log(message!!)
            }
            FirebaseCrashlytics.getInstance().recordException(originalThrowable)
        } catch (t: Throwable) {
            if (AppConstants.debug) {
                Log.e("ExceptionUtils", originalThrowable.message, originalThrowable)
            }
            if (AppConstants.debug) {
                Log.e("ExceptionUtils", t.message, t)
            }
        }
    }

    // Logs an exception
    @JvmStatic
    fun logException(originalThrowable: Throwable) {
        try {
            FirebaseCrashlytics.getInstance().recordException(originalThrowable)
        } catch (t: Throwable) {
            if (AppConstants.debug) {
                Log.e("ExceptionUtils", originalThrowable.message, originalThrowable)
            }
            if (AppConstants.debug) {
                Log.e("ExceptionUtils", t.message, t)
            }
        }
    }

    // Creates a new provider, using the fallback one when a shared instance already exists
    @JvmStatic
    fun createDefaultAdProvider(): AdProvider {
        // Returns a new DefaultAdProvider only while DefaultAdProvider.instance is null; once a
        // shared instance exists, every call gets a FallbackAdProvider(1) instead.
        if (DefaultAdProvider.instance == null) {
            return DefaultAdProvider()
        }
        return FallbackAdProvider(1)
    }

    // Checks if an impression is allowed
    @JvmStatic
    fun checkImpressionAllowed(session: AdSession) {
        val context = session.adSessionContext
        // Passes only when the impression owner is Owner.NATIVE; any other value throws
        // IllegalStateException and stops the caller.
        if (Owner.NATIVE != context.impressionOwner) {
            throw IllegalStateException("Impression event is not expected from the Native AdSession")
        }
    }

    // Converts a language code to an ID
    @JvmStatic
    fun languageCodeToId(language: String?): Int {
        // "id" and "in" both map to 11 because Java's Locale reports Indonesian as "in". Null or
        // any unlisted code maps to 2, the same as "en".
        when (language) {
            "en" -> return 2 // ENGLISH
            "ru" -> return 1 // RUSSIAN
            "pt" -> return 4 // PORTUGUESE
            "fr" -> return 5 // FRENCH
            "de" -> return 3 // DEUTSCH
            "it" -> return 6 // ITALIAN
            "es" -> return 7 // SPANISH
            "ja" -> return 8 // ЯПОНСКИЙ
            "id", "in" -> return 11 // ИНДОНЕЗИЙСКИЙ
            "tr" -> return 13
            else -> return 2 // ENGLISH
        }
    }

    // Converts density-independent pixels to pixels
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    // Gets the app locale
    @JvmStatic
    fun getAppLocale(): Locale {
        // This depends on the IDs from languageCodeToId, so a new language needs a case in both.
        // An unmatched ID falls back to Locale.UK.
        val languageId = languageCodeToId(StaticData.lang)
        when (languageId) {
            1 -> return Locale("ru", "RU")
            3 -> return Locale.GERMANY
            11 -> return Locale("in", "ID")
            13 -> return Locale("tr", "TR")
            4 -> return Locale("pt", "PT")
            5 -> return Locale.FRANCE
            6 -> return Locale.ITALY
            7 -> return Locale("es", "ES")
            8 -> return Locale.JAPAN
            2 -> return Locale.UK
            else -> return Locale.UK
        }
    }

    /** The text of an asset file, or "" when it can't be read. */
    @JvmStatic
    fun loadJSONFromAsset(context: Context, fileName: String): String = readAssetText(context, fileName) ?: ""



    // Gets an error message from a throwable
    @JvmStatic
    fun getErrorMessage(throwable: Throwable): String {
        // When there is no localized message this falls back to toString, which is then just the
        // class name, so the result is never null.
        var errorMessage: String? = throwable.getLocalizedMessage()
        if (errorMessage == null) {
            errorMessage = throwable.toString()
        }
        return errorMessage
    }

    // Gets a string value from a JsonObjectWrapper
    @JvmStatic
    fun getJsonString(x: JsonObjectWrapper, key: String?): String? {
        synchronized(x.json) {
            // isNull is true for a missing key and for JSON null. Non-string values are returned
            // through toString, so 5 becomes "5".
            if (!x.json.isNull(key)) {
                val o = x.json.opt(key)
                if (o is String) {
                    return o
                }
                if (o != null) {
                    return o.toString()
                }
            }
            return null
        }
    }

    // Saves a JsonObjectWrapper to a file
    @JvmStatic
    fun saveJsonObjectToFile(x: JsonObjectWrapper, filePath: String) {
        try {
            FileManager.writeFile(filePath, x.toString(), false)
        } catch (e: IOException) {
            AppLogger.log("IOException in ADCJSON's saveObject: " + e.toString(), 0, 0, true)
        }
    }

    // Checks if an object is not null
    @JvmStatic
    fun checkNotNull(`object`: Any?, argumentName: String) {
        // argumentName becomes the exception message.
        if (`object` == null) {
            throw IllegalArgumentException(argumentName)
        }
    }

    // Checks if a string is not empty
    @JvmStatic
    fun checkNotEmpty(string: String?, argumentName: String) {
        // Both null and "" are rejected.
        if (TextUtils.isEmpty(string)) {
            throw IllegalArgumentException(argumentName)
        }
    }
}
