// Reaches into Kotlin runtime internals for the coroutine, lazy and result helpers below.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.Window

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.startapp.sdk.ads.banner.BannerListener

import app.media.AdHelper
import app.listeners.ActivityDismissListener
import app.listeners.MrecAdListener
import app.listeners.NativeAdLoadedListener
import app.listeners.VideoPlayerHolder
import common.StorageUtils

import grant.m4a.to.mp3.BaseActivity
import grant.m4a.to.mp3.R
import grant.m4a.to.mp3.revenue.AdMobInAppBillingActivity

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.TimeUnit

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.internal.IMPLEMENTATIONS
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * A singleton whose helpers reach Java callers as static members through JvmStatic and JvmField.
 * The same object also serves as a StartApp banner listener.
 */
object AppUtils : BannerListener {

    /**
     * A shared zero-length array that collectionToArray returns for empty input, so empty copies
     * allocate nothing.
     */
    @JvmField
    val EMPTY_ARRAY = arrayOfNulls<Any>(0)

    /**
     * Attribute resource ids for the file chooser styling. In an IntArray each id's position is
     * its index, so any code that indexes this array depends on this order.
     */
    @JvmField
    val fileChooserStyleables = intArrayOf(
        R.attr.fileChooserDialogGravity,
        R.attr.fileChooserDialogStyle,
        R.attr.fileChooserFileIconStyle,
        R.attr.fileChooserListItemStyle,
        R.attr.fileChooserNewFolderBackgroundColor,
        R.attr.fileChooserNewFolderElevation,
        R.attr.fileChooserNewFolderOverlayColor,
        R.attr.fileChooserNewFolderSoftInputMode,
        R.attr.fileChooserNewFolderStyle,
        R.attr.fileChooserNewFolderTextColor,
        R.attr.fileChooserNewFolderWidthWeight,
        R.attr.fileChooserPathViewDisplayRoot,
        R.attr.fileChooserPathViewElevation,
        R.attr.fileChooserPathViewStyle,
        R.attr.fileChooserTextDateStyle,
        R.attr.fileChooserTextNameStyle,
        R.attr.fileChooserTextSizeStyle,
        R.attr.fileListItemFocusedDrawable,
        R.attr.fileListItemSelectedTint
    )

    /**
     * Closes the reader after a block has ended. If the block failed with cause, a failure from
     * close is attached to cause as suppressed instead of replacing it, so the original exception
     * is the one that propagates. With a null cause, a close failure is thrown as is.
     */
    @JvmStatic
    fun BufferedReader.closeFinally(cause: Throwable?) {
        if (cause == null) {
            close()
        } else {
            try {
                close()
            } catch (closeException: Throwable) {
                cause.addSuppressed(closeException)
            }
        }
    }

    /**
     * Copies the content behind uri into a file named fileName, in a "uri" folder under the first
     * app-specific external files directory, and returns that file's absolute path. It returns
     * null when no such directory is listed or when the copy throws. An existing file of the same
     * name is deleted first, so each call replaces it.
     */
    @JvmStatic
    fun copyUriToFile(context: Context, uri: Uri, fileName: String): String? {
        val externalDirs = context.getExternalFilesDirs(null)
        if (externalDirs.isNotEmpty()) {
            val externalRoot = externalDirs[0].absolutePath
            val uriLocation = externalRoot + File.separator + "uri"
            val uriDirectory = File(uriLocation)
            if (!uriDirectory.exists()) {
                // If creating the folder fails, opening the output stream inside the try throws,
                // and the method returns null.
                uriDirectory.mkdirs()
            }
            val uriFileLocation = File(uriDirectory.absolutePath  + File.separator + fileName)
            if (uriFileLocation.exists()) {
                uriFileLocation.delete()
            }
            try {
                val inputStream = context.contentResolver.openInputStream(uri)
                val writeStream = FileOutputStream(uriFileLocation)
                // Copies in 1024-byte chunks and writes only byteCount bytes of each read, because
                // the last chunk is usually short. For example, 2500 bytes are written as 1024,
                // 1024 and 452; a read result of -1 ends the loop.
                val buffer = ByteArray(1024)
                var byteCount: Int
                // If openInputStream returns null, the !! throws, and the catch below turns that
                // into a null result; use closes both streams whether the copy ends or fails.
                writeStream.use { inputStream.use {
                    while ((inputStream!!.read(buffer)).also { byteCount = it } != -1) {
                        writeStream.write(buffer, 0, byteCount)
                    }
                } }
                return uriFileLocation.absolutePath
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Creates an unintercepted coroutine from a suspending function without a receiver.
     */
    @JvmStatic
    fun createCoroutineUnintercepted(completion: Continuation<Any?>, block: (Continuation<Any?>) -> Any?): Continuation<Unit> {
        // A compiled suspend lambda can build its continuation directly. Any other function goes
        // through the block coroutines beside this file.
        return if (block is BaseContinuationImpl) {
            // create builds a new continuation bound to completion but does not run it, so the
            // body starts only when the caller resumes the returned continuation.
            block.create(completion)
        } else {
            val context = completion.context
            // This is an identity check, so only the EmptyCoroutineContext singleton takes the
            // EmptyContextBlockCoroutine path. Every other context is passed to BlockCoroutine.
            if (context === EmptyCoroutineContext)
                EmptyContextBlockCoroutine(completion, block)
            else
                BlockCoroutine(completion, context, block)
        }
    }

    /**
     * Creates an unintercepted coroutine from a suspending function with a receiver.
     */
    @JvmStatic
    fun createCoroutineUnintercepted(block: (Any?, Continuation<Any?>) -> Any?, receiver: Any?, completion: Continuation<Any?>): Continuation<Unit> {
        // Mirrors the receiver-less overload. A compiled suspend lambda creates its own
        // continuation holding receiver and completion. Any other function is wrapped in one of
        // the receiver block coroutines, chosen by the same identity test on
        // EmptyCoroutineContext.
        return if (block is BaseContinuationImpl) {
            block.create(receiver, completion)
        } else {
            val context = completion.context
            if (context === EmptyCoroutineContext)
                EmptyContextReceiverBlockCoroutine(block, receiver, completion)
            else
                ReceiverBlockCoroutine(completion, context, block, receiver)
        }
    }

    /**
     * Counts a char as whitespace when either JDK test accepts it. Unicode space separators such
     * as the no-break space U+00A0, which Character.isWhitespace rejects, therefore also count.
     */
    @JvmStatic
    fun Char.isWhitespace(): Boolean = Character.isWhitespace(this) || Character.isSpaceChar(this)

    /**
     * Equal chars match at once, and without ignoreCase any difference ends in false, so 'a' and
     * 'A' give false. With ignoreCase both are upper-cased ('a' and 'A' both become 'A'), and the
     * extra lower-case comparison catches characters whose upper-case forms differ but whose
     * lower-case forms agree.
     */
    @JvmStatic
    fun Char.equals(other: Char, ignoreCase: Boolean): Boolean {
        if (this == other) return true
        if (!ignoreCase) return false
        val thisUpper = Character.toUpperCase(this)
        val otherUpper = Character.toUpperCase(other)
        return thisUpper == otherUpper || Character.toLowerCase(thisUpper) == Character.toLowerCase(otherUpper)
    }

    /**
     * Skips self-suppression, which java.lang.Throwable.addSuppressed rejects with
     * IllegalArgumentException. All other pairs go to the runtime's platform implementation.
     */
    @JvmStatic
    fun Throwable.addSuppressed(exception: Throwable) {
        if (this !== exception) {
            IMPLEMENTATIONS.addSuppressed(this, exception)
        }
    }

    /**
     * Maps a primitive class to its boxed class: for example, int becomes java.lang.Integer and
     * void becomes java.lang.Void. Non-primitive classes are returned unchanged. The cast requires
     * a KClass implemented by ClassBasedDeclarationContainer; any other implementation throws
     * ClassCastException.
     */
    @JvmStatic
    fun KClass<*>.javaObjectType(): Class<*> {
        val jClass = (this as ClassBasedDeclarationContainer).jClass
        if (!jClass.isPrimitive) return jClass
        return when (jClass.name) {
            "boolean" -> Boolean::class.javaObjectType
            "char"    -> Char::class.javaObjectType
            "byte"    -> Byte::class.javaObjectType
            "short"   -> Short::class.javaObjectType
            "int"     -> Int::class.javaObjectType
            "float"   -> Float::class.javaObjectType
            "long"    -> Long::class.javaObjectType
            "double"  -> Double::class.javaObjectType
            "void"    -> Void::class.java
            else      -> jClass
        }
    }
    /**
     * Opens the ringtone_link string with ACTION_VIEW. FLAG_ACTIVITY_NO_HISTORY keeps the opened
     * activity out of the history stack once the user leaves it.
     */
    @JvmStatic
    fun openRingtoneLink(baseActivity: BaseActivity) {
        val appLinking = Intent(Intent.ACTION_VIEW)
        appLinking.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        appLinking.data = Uri.parse(baseActivity.getString(R.string.ringtone_link))
        baseActivity.startActivity(appLinking)
    }
    /**
     * With arguments, the result is a fixed-size list view over the vararg array from asList. With
     * none, it is the shared empty list.
     */
    @JvmStatic
    fun listOfElements(vararg elements: Any?): List<Any?> {
        return if (elements.isNotEmpty()) elements.asList() else emptyList()
    }
    /**
     * Formats milliseconds as hours:minutes:seconds.hundredths, and hours do not wrap at 24. For
     * example, 3723450 gives 1 hour, 62 % 60 = 2 minutes, 3723 % 60 = 3 seconds and 450 / 10 = 45,
     * so "01:02:03.45".
     */
    @JvmStatic
    fun Long.formatDuration(): String {
        val unit = TimeUnit.MILLISECONDS
        return String.format("%02d:%02d:%02d.%02d",
            unit.toHours(this),
            unit.toMinutes(this) % TimeUnit.HOURS.toMinutes(1),
            unit.toSeconds(this) % TimeUnit.MINUTES.toSeconds(1),
            unit.toMillis(this) % TimeUnit.SECONDS.toMillis(1) / 10 )
    }
    /**
     * Shows the player dialog for the given media.
     *
     * @param hostingActivity an AppCompat Activity hosting the dialog
     * @param mediaUrl the media to be played
     */
    @JvmStatic
    fun showPlayerDialog(hostingActivity: AppCompatActivity?, mediaUrl: String?) {
        // A missing activity or media URL ends the call without showing any dialog.
        if (hostingActivity == null) return
        if (mediaUrl == null) return
        val videoPlayerHolder = VideoPlayerHolder(hostingActivity, mediaUrl)
        val dialog = Dialog(videoPlayerHolder.activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dismiss listener receives the holder, so the dialog's closing is tied to the same
        // activity and URL that playback uses.
        dialog.setOnDismissListener(ActivityDismissListener(videoPlayerHolder))
        dialog.setContentView(R.layout.dialog_player)
        // Native ads are requested only when shouldShowAds allows it for this activity. Both ad
        // listeners are handed the dialog, whose content view is already set.
        if (AdMobInAppBillingActivity.shouldShowAds(videoPlayerHolder.activity)) {
            AdLoader
                .Builder(videoPlayerHolder.activity, "ca-app-pub-0000000000000000/0000000000")
                .forNativeAd(NativeAdLoadedListener(dialog))
                .withAdListener(MrecAdListener(dialog))
                .build()
                .loadAd(AdRequest.Builder().build())
        }
        // Playback starts inside the block passed to AdHelper.runWithAd, so when or whether it
        // starts depends on that helper.
        AdHelper.runWithAd(videoPlayerHolder.activity) {
            videoPlayerHolder.player.start(dialog)
        }
    }
    /**
     * Picks the store by Google Play services status: only SUCCESS uses the Play Store link, and
     * any other result code falls back to the Amazon link. Both build the URL by appending the
     * package name to a string resource.
     */
    @JvmStatic
    fun rateApp(activity: Activity) {
        val googleApiAvailability = GoogleApiAvailabilityLight.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity)
        if (resultCode == ConnectionResult.SUCCESS) {
            val url = activity.getString(R.string.rate_us_play_store) + activity.packageName
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            activity.startActivity(intent)
        }
        else {
            val url = activity.getString(R.string.rate_us_amazon) + activity.packageName
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            activity.startActivity(intent)
        }
    }
    /**
     * Turns filePath into a shareable URI and sends it with ACTION_SEND and a read grant. When
     * StorageUtils.usesFilePaths is true, filePath is a filesystem path mapped through the
     * FileProvider whose authority is the package name plus ".file.provider"; a missing file
     * leaves pathUri null, and nothing is shared. Otherwise filePath is parsed as a URI string.
     */
    @JvmStatic
    fun shareFile(context: Context, filePath: String) {

        var pathUri: Uri? = null

        if (StorageUtils.usesFilePaths()) {
            // Use the FileProvider and file
            val file = File(filePath)
            if (file.exists()) {
                pathUri = FileProvider.getUriForFile(context, context.packageName + ".file.provider", file)
            }
        }

        else {
            // Use the DocumentFile#fromSingleUri
            val uri = Uri.parse(filePath)
            val documentFile = DocumentFile.fromSingleUri(context, uri)
            pathUri = documentFile!!.uri
        }

        if (pathUri != null) {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Takes the MIME type from the content resolver, which returns null for an unknown
            // type and leaves the intent without one.
            val type = context.contentResolver.getType(pathUri)
            sharingIntent.setDataAndType(pathUri, type)
            sharingIntent.putExtra(Intent.EXTRA_STREAM, pathUri)
            // Starts only when some activity resolves the intent. Any failure while starting it is
            // printed rather than thrown.
            if(sharingIntent.resolveActivity(context.packageManager) != null){
                try {
                    context.startActivity(sharingIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
    /**
     * For order 1, sorts the list in place ascending, ignoring case, and returns the same list.
     * Any order other than 0 or 1 sorts it descending and case-sensitive. Order 0 or a null list
     * yields a new empty list. The sort is stable: ["b","A","a"] with order 1 gives ["A","a","b"],
     * and with order 2 gives ["b","a","A"].
     */
    @JvmStatic
    fun sortStrings(array: ArrayList<String>?, order: Int): ArrayList<String> {
        if (array == null) return arrayListOf()
        when (order) {
            0 -> {
                return arrayListOf()
            }
            1 -> {
                Collections.sort(array) { entry1: String, entry2: String? ->
                    entry1.compareTo(
                        entry2!!, ignoreCase = true)
                }
            }
            else -> {
                // Assume it DESC order
                Collections.sort(array) { entry1: String, entry2: String? ->
                    entry2!!.compareTo(
                        entry1, ignoreCase = false)
                }
            }
        }
        return array
    }

    /*
     * Copies the peekable content of a collection into an array,
     * growing or shrinking as necessary.
     */
    @JvmStatic
    fun Collection<*>.collectionToArray(): Array<Any?> {
        // size is only a hint: the loop follows the iterator, so a collection that gains or loses
        // elements during the copy still gets an array of exactly the elements read.
        val size = size
        if (size == 0)
            return EMPTY_ARRAY
        val iterator = iterator()
        if (!iterator.hasNext())
            return EMPTY_ARRAY
        var result = arrayOfNulls<Any?>(size)
        var i = 0
        while (true) {
            result[i++] = iterator.next()
            if (i >= result.size) {
                if (!iterator.hasNext()) return result
                // Grows capacity by about half: at i = 10, (31 ushr 1) = 15. ushr treats an
                // overflowed i * 3 + 1 as unsigned. If the result still is not above i, the
                // capacity becomes Int.MAX_VALUE - 2, or OutOfMemoryError is thrown once i is
                // already there.
                var newCapacity = (i * 3 + 1) ushr 1
                if (newCapacity <= i) {
                    if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                    newCapacity = Int.MAX_VALUE - 2
                }
                result = java.util.Arrays.copyOf(result, newCapacity)

            } else {
                if (!iterator.hasNext())
                    // The iterator ended before the array filled. For example, a size of 5 with
                    // only 3 elements yields a 3-element copy.
                    return java.util.Arrays.copyOf(result, i)
            }
        }
    }

    /*
     * Copies the peekable content of a collection into an array,
     * growing or shrinking as necessary.
     */
    @JvmStatic
    fun <T> Collection<*>.collectionToArray(array: Array<T>): Array<T> {
        val size = size
        if (size == 0) {
            // For an empty collection, a null at index 0 of the caller's array marks that no
            // elements were written, and that same array is returned.
            if (array.isNotEmpty()) (array as Array<T?>)[0] = null
            return array
        }
        val iterator = iterator()
        if (!iterator.hasNext()) {
            if (array.isNotEmpty()) (array as Array<T?>)[0] = null
            return array
        }
        // Reuses the caller's array when the size hint fits. Otherwise it creates one of length
        // size through reflection, so the result keeps the caller's component type.
        var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType!!, size) as Array<T>
        var i = 0
        while (true) {
            result[i++] = iterator.next() as T
            if (i >= result.size) {
                // Check for comodification.
                if (!iterator.hasNext()) return result
                var newCapacity = (i * 3 + 1) ushr 1
                if (newCapacity <= i) {
                    if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                    newCapacity = Int.MAX_VALUE - 2
                }
                // The growth step matches the untyped overload, and the copy keeps the component
                // type of result.
                result = java.util.Arrays.copyOf(result, newCapacity)
            } else {
                if (!iterator.hasNext()) {
                    // mark the end of the elements with null
                    if (result === array) {
                        (array as Array<T?>)[i] = null
                        return array
                    }
                    // Reached when a new array was allocated or grown. It trims to the elements
                    // read: a size hint of 4, a caller array of length 2 and 3 elements give a
                    // 4-length array trimmed to 3.
                    @Suppress("UNCHECKED_CAST")
                    return java.util.Arrays.copyOf(result, i)
                }
            }
        }
    }

    /**
     * Orders nulls first. The same reference, including two nulls, gives 0; compareValues(null, 5)
     * gives -1, and compareValues(5, null) gives 1. Otherwise it uses compareTo.
     */
    @JvmStatic
    fun <T : Comparable<T>> compareValues(first: T?, second: T?): Int {
        if (first === second) return 0
        if (first == null) return -1
        if (second == null) return 1
        return first.compareTo(second)
    }

    /**
     * Wraps exception in the runtime's internal Result.Failure, the form Result uses to store a
     * failure, and returns it as an untyped value; throwOnFailure reverses this.
     */
    @JvmStatic
    fun createFailure(exception: Throwable): Any = Result.Failure(exception)

    /**
     * A ContinuationImpl is asked for its continuation wrapped by the context's interceptor. Any
     * other continuation is returned unchanged.
     */
    @JvmStatic
    fun <T> Continuation<T>.intercepted(): Continuation<T> {
        @Suppress("UNCHECKED_CAST")
        val interceptedContinuation = (this as? ContinuationImpl)?.intercepted() as Continuation<T>?
        return interceptedContinuation ?: this
    }

    /**
     * The returned Lazy runs initializer at most once, under a lock. If initializer throws,
     * nothing is stored, and the next access runs it again.
     */
    @JvmStatic
    fun <T> synchronizedLazy(initializer: () -> T): Lazy<T> = SynchronizedLazyImpl(initializer)

    /**
     * The list is immutable: add, remove or set throws UnsupportedOperationException.
     */
    @JvmStatic
    fun <T> singletonListOf(element: T): List<T> = Collections.singletonList(element)

    // Capacity for a hash map that holds the given number of entries at the default load factor.
    @JvmStatic
    fun mapCapacity(expectedSize: Int): Int = when {
        // Negative sizes pass through unchanged. Sizes 0 to 2 get one extra slot, so 2 gives 3.
        // Larger sizes are divided by 0.75 plus 1, so 3 gives 5 and 12 gives 17. Sizes of
        // 1073741824 and above give Int.MAX_VALUE.
        expectedSize < 0 -> expectedSize
        expectedSize < 3 -> expectedSize + 1
        expectedSize < 1073741824 -> (expectedSize / 0.75f + 1.0f).toInt()
        else -> Int.MAX_VALUE
    }

    /**
     * Only a Result.Failure throws its stored exception; any other value, null included, returns
     * normally.
     */
    @JvmStatic
    fun Any?.throwOnFailure() { if (this is Result.Failure) throw exception }

    /**
     * Requires a non-empty map, because next() on an empty iterator throws NoSuchElementException.
     * Only the first entry goes into an immutable singleton map.
     */
    @JvmStatic
    fun <K, V> Map<out K, V>.toSingletonMap(): Map<K, V> {
        val entry = entries.iterator().next()
        return Collections.singletonMap(entry.key, entry.value)
    }

    /**
     * Of the StartApp banner callbacks, click, failure and impression do nothing here; only
     * onReceiveAd writes a debug log.
     */
    override fun onClick(view: View?) {

    }

    override fun onFailedToReceiveAd(view: View?) {

    }

    override fun onImpression(view: View?) {

    }

    override fun onReceiveAd(view: View?) {
        Log.d("StartApp", "banner - onReceiveAd")
    }

}
