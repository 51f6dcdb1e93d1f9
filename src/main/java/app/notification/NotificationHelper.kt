/*
 * Builds and posts notifications in three layouts: standard, an alternate arrangement of the same
 * inputs, and custom RemoteViews. Each layout comes as a big-text variant (style "bt") or a
 * big-picture variant. On Android O and later it uses the platform Notification.Builder on the
 * "default" channel that the constructor creates; on older versions it uses
 * NotificationCompat.Builder at maximum priority. Images come from loadBitmap, which falls back to
 * the app logo. Tap actions come from createContentIntent, which opens an activity with the extras
 * set in createIntent, or from createUrlPendingIntent, which views detail as a URI. Posting goes
 * through one lazily fetched NotificationManager, and each show method prints and swallows any
 * exception.
 */
package app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import brinoria.tamil.god.iyyappan.history.R

import java.io.IOException
import java.io.InputStream
import java.net.URL

/**
 * As a ContextWrapper the helper can call resources, packageName and getSystemService directly,
 * while the stored context is the one handed to every builder and intent.
 */
class NotificationHelper(context: Context) : ContextWrapper(context) {
    private val context: Context = context // Store context directly
    /**
     * Null until the first getNotificationManager call, which fills it and reuses it afterwards.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * Set only on Android O and later, where channels exist; on older versions it stays null.
     */
    private var channel: NotificationChannel? = null

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id "default" must match the channel id passed to every Notification.Builder
            // below, or those notifications have no channel to post to.
            channel = NotificationChannel(
                "default",
                "Primary Channel",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                lightColor = Color.GREEN
                setShowBadge(true)
                // Private visibility shows the notification on a secure lock screen but hides its
                // content.
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            }
            // Runs in the constructor, so the channel exists before any show method posts to it.
            // Creating a channel whose id already exists keeps the user's settings for that
            // channel.
            getNotificationManager()!!.createNotificationChannel(channel!!)
        }
    }

    /**
     * Always returns a bitmap: either the image at imageUrl or the app logo.
     */
    private fun loadBitmap(imageUrl: String): Bitmap {
        // Decoded up front so it can stand in when the download succeeds but decodeStream returns
        // null.
        val bitmap = BitmapFactory.decodeResource(resources, logoResId)
        var image: Bitmap? = null
        // Strings of five characters or fewer count as no image and get the logo without any
        // network access. MalformedURLException is an IOException, so longer unparsable strings
        // also fall back to the logo, as does content that does not decode as an image.
        if (imageUrl.length > 5) {
            try {
                val url = URL(imageUrl)
                // The fetch runs on the calling thread, so every show method that needs an image
                // blocks until the download finishes or fails. The use block closes the stream
                // either way.
                image = (url.content as InputStream).use { BitmapFactory.decodeStream(it) } ?: bitmap
            } catch (e: IOException) {
                e.printStackTrace()
                image = BitmapFactory.decodeResource(resources, logoResId)
            }
        } else {
            image = BitmapFactory.decodeResource(resources, logoResId)
        }
        return image!!
    }

    /**
     * Fetches the system service once and caches it in notificationManager for every later notify
     * call.
     */
    private fun getNotificationManager(): NotificationManager? {
        if (notificationManager == null) {
            notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        return notificationManager
    }

    private val smallIcon: Int
        get() = R.drawable.small_icon

    private val logoResId: Int
        get() = R.drawable.app_logo

    /**
     * Pre-O builders use this logo as the large icon, so their large icon never needs the network.
     */
    private fun getLogoBitmap(): Bitmap {
        return BitmapFactory.decodeResource(resources, logoResId)
    }

    fun showNotification(
        id: Int,
        title: String,
        message: String?,
        imageUrl: String,
        style: String,
        detail: String?,
        activityClass: Class<*>?
    ) {
        try {
            val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // The platform builder with a channel id exists only from O. Older versions take the
            // compat branch, which sets the priority instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notifications with the same title share a group. Posting again with the same id
                // id replaces the earlier notification instead of adding one.
                val builder = if (style == "bt") {
                    // Big-text variant. A tap opens activityClass with detail as the "title" extra
                    // and message as the "message" extra. The expanded text is empty, so the
                    // expanded view shows only the title and the fixed summary.
                    Notification.Builder(context, "default")
                        .setContentTitle(title)
                        .setSound(soundUri)
                        .setContentText("")
                        .setContentIntent(createContentIntent(detail, message, id, activityClass))
                        .setSmallIcon(smallIcon)
                        .setColor(Color.parseColor("#6460AA"))
                        .setLargeIcon(loadBitmap(imageUrl))
                        .setGroup("$title")
                        .setStyle(createBigTextStyle(title, "Iyyappan History", ""))
                        .setAutoCancel(true)
                } else {
                    // Picture variant. A tap views detail as a URI. The large icon and the
                    // expanded picture are each loaded from imageUrl by a separate loadBitmap
                    // call.
                    Notification.Builder(context, "default")
                        .setContentTitle(title)
                        .setSound(soundUri)
                        .setContentText("")
                        .setContentIntent(createUrlPendingIntent(detail))
                        .setSmallIcon(smallIcon)
                        .setColor(Color.parseColor("#6460AA"))
                        .setLargeIcon(loadBitmap(imageUrl))
                        .setGroup("$title")
                        .setStyle(
                            createBigPictureStyle(
                                title,
                                "Iyyappan History",
                                imageUrl
                            )
                        )
                        .setAutoCancel(true)
                }
                // The platform path still holds a builder here, so notifyBuilder builds it before
                // posting.
                notifyBuilder(id, builder)
            } else {
                // The compat branches call build() inside the expression, so builder is already a
                // Notification and goes to postNotification.
                val builder = if (style == "bt") {
                    NotificationCompat.Builder(context)
                        .setSound(soundUri)
                        .setSmallIcon(smallIcon)
                        .setColor(Color.parseColor("#6460AA"))
                        .setLargeIcon(getLogoBitmap())
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(createContentIntent(detail, message, id, activityClass))
                        .setContentTitle(title)
                        .setContentText("")
                        .setGroup("$title")
                        .setStyle(
                            createCompatBigTextStyle(
                                title,
                                "Iyyappan History",
                                ""
                            )
                        )
                        .build()
                } else {
                    // Here only the expanded picture comes from imageUrl. The large icon is always
                    // the logo.
                    NotificationCompat.Builder(context)
                        .setSound(soundUri)
                        .setSmallIcon(smallIcon)
                        .setColor(Color.parseColor("#6460AA"))
                        .setLargeIcon(getLogoBitmap())
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(createUrlPendingIntent(detail))
                        .setContentTitle(title)
                        .setGroup("$title")
                        .setContentText("")
                        .setStyle(createCompatBigPictureStyle(title, "Iyyappan History", imageUrl))
                        .build()
                }
                postNotification(id, builder)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Takes the same parameters as showNotification, but title only names the group. The visible
     * text comes from detail and the fixed app name, and both variants open activityClass rather
     * than a URI.
     */
    fun showAlternateNotification(
        id: Int,
        title: String,
        message: String?,
        imageUrl: String,
        style: String,
        detail: String?,
        activityClass: Class<*>?
    ) {
        try {
            val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val builder = if (style == "bt") {
                    // Big-text variant. The fixed app name is the title, and detail becomes the
                    // expanded body text.
                    Notification.Builder(context, "default")
                        .setContentTitle("Iyyappan History")
                        .setSound(soundUri)
                        .setContentText("")
                        .setContentIntent(createContentIntent(detail, message, id, activityClass))
                        .setSmallIcon(smallIcon)
                        .setColor(Color.parseColor("#6460AA"))
                        .setLargeIcon(loadBitmap(imageUrl))
                        .setGroup("$title")
                        .setStyle(
                            createBigTextStyle(
                                "Iyyappan History",
                                "Iyyappan History",
                                detail
                            )
                        )
                        .setAutoCancel(true)
                } else {
                    // Picture variant. detail is the collapsed title and also the summary under
                    // the expanded picture.
                    Notification.Builder(context, "default")
                        .setContentTitle(detail)
                        .setSound(soundUri)
                        .setContentText("")
                        .setContentIntent(createContentIntent(detail, message, id, activityClass))
                        .setSmallIcon(smallIcon)
                        .setColor(Color.parseColor("#6460AA"))
                        .setLargeIcon(loadBitmap(imageUrl))
                        .setGroup("$title")
                        .setStyle(
                            createBigPictureStyle(
                                "Iyyappan History",
                                detail,
                                imageUrl
                            )
                        )
                        .setAutoCancel(true)
                }
                notifyBuilder(id, builder)
            } else {
                val builder = if (style == "bt") {
                    NotificationCompat.Builder(context)
                        .setSound(soundUri)
                        .setSmallIcon(smallIcon)
                        .setColor(Color.parseColor("#6460AA"))
                        .setLargeIcon(getLogoBitmap())
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(createContentIntent(detail, message, id, activityClass))
                        .setContentTitle("Iyyappan History")
                        .setContentText("")
                        .setGroup("$title")
                        .setStyle(
                            createCompatBigTextStyle(
                                "Iyyappan History",
                                "Iyyappan History",
                                detail
                            )
                        )
                        .build()
                } else {
                    // Pre-O picture variant. Unlike showNotification, a tap goes through
                    // createContentIntent, so it opens activityClass rather than viewing a URI.
                    NotificationCompat.Builder(context)
                        .setSound(soundUri)
                        .setSmallIcon(smallIcon)
                        .setColor(Color.parseColor("#6460AA"))
                        .setLargeIcon(getLogoBitmap())
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(createContentIntent(detail, message, id, activityClass))
                        .setContentTitle(detail)
                        .setContentText("")
                        .setGroup("$title")
                        .setStyle(createCompatBigPictureStyle("Iyyappan History", detail, imageUrl))
                        .build()
                }
                postNotification(id, builder)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Draws the notification from app layouts instead of system templates. The collapsed view
     * always shows the logo and detail, and the picture variant adds an expanded view with the
     * downloaded image.
     */
    fun showCustomNotification(
        id: Int,
        title: String,
        message: String?,
        imageUrl: String,
        style: String,
        detail: String?,
        activityClass: Class<*>?
    ) {
        try {
            val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // Both version branches build the same collapsed view: the logo in R.id.image and
            // detail in R.id.title.
            val remoteViews = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                RemoteViews(packageName, R.layout.notification_shown_st).apply {
                    setImageViewResource(R.id.image, logoResId)
                    setTextViewText(R.id.title, detail)
                }
            } else {
                RemoteViews(packageName, R.layout.notification_shown_st).apply {
                    setImageViewResource(R.id.image, logoResId)
                    setTextViewText(R.id.title, detail)
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The big-text variant gets no expanded custom view, so it only shows the
                // collapsed layout.
                val builder = if (style == "bt") {
                    Notification.Builder(context, "default")
                        .setSmallIcon(smallIcon)
                        .setColor(Color.parseColor("#6460AA"))
                        .setGroup("$title")
                        .setCustomContentView(remoteViews)
                } else {
                    // The expanded layout repeats the logo and detail and adds the image from
                    // imageUrl in R.id.imgg.
                    val remoteViewsBig =
                        RemoteViews(packageName, R.layout.notification_shown_bi).apply {
                            setImageViewResource(R.id.image, logoResId)
                            setTextViewText(R.id.title, detail)
                            setImageViewBitmap(R.id.imgg, loadBitmap(imageUrl))
                        }
                    Notification.Builder(context, "default")
                        .setSmallIcon(smallIcon)
                        .setGroup("$title")
                        .setColor(Color.parseColor("#6460AA"))
                        .setCustomContentView(remoteViews)
                        .setCustomBigContentView(remoteViewsBig)
                }

                // On Android S and later, DecoratedCustomViewStyle places the custom views inside
                // the system notification frame with its header.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    builder.setStyle(
                        Notification.DecoratedCustomViewStyle()
                    )
                }

                // Priority, flags and the tap action are set on the built Notification instead of
                // the builder. With the default priority 0, 0 or PRIORITY_MAX (2) gives 2.
                val notification = builder.build().apply {
                    priority = priority or Notification.PRIORITY_MAX
                    // FLAG_AUTO_CANCEL removes the notification when tapped, which matches
                    // setAutoCancel(true) in the other show methods.
                    flags = flags or Notification.FLAG_SHOW_LIGHTS or Notification.FLAG_AUTO_CANCEL
                    contentIntent = createContentIntent(detail, message, id, activityClass)
                }

                getNotificationManager()!!.notify(id, notification)

            } else {
                // setContent sets the collapsed custom view in the compat builder.
                val builder = if (style == "bt") {
                    NotificationCompat.Builder(context)
                        .setSmallIcon(smallIcon)
                        .setColor(Color.parseColor("#6460AA"))
                        .setGroup("$title")
                        .setContent(remoteViews)
                } else {
                    val remoteViewsBig =
                        RemoteViews(packageName, R.layout.notification_shown_bi).apply {
                            setImageViewResource(R.id.image, logoResId)
                            setTextViewText(R.id.title, detail)
                            setImageViewBitmap(R.id.imgg, loadBitmap(imageUrl))
                        }
                    NotificationCompat.Builder(context)
                        .setSmallIcon(smallIcon)
                        .setColor(Color.parseColor("#6460AA"))
                        .setGroup("$title")
                        .setContent(remoteViews)
                        .setCustomBigContentView(remoteViewsBig)
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
                }

                val notification = builder.build().apply {
                    // This is the only path in the method that asks for sound, and no builder here
                    // calls setSound, so the default sound is added through the defaults bits.
                    defaults = defaults or Notification.DEFAULT_SOUND
                    priority = priority or Notification.PRIORITY_MAX
                    flags = flags or Notification.FLAG_SHOW_LIGHTS or Notification.FLAG_AUTO_CANCEL
                    contentIntent = createContentIntent(detail, message, id, activityClass)
                }

                getNotificationManager()!!.notify(id, notification)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the compat expanded view from the title and the bitmap from loadBitmap, which may
     * download on each call.
     */
    fun createCompatBigPictureStyle(
        title: String?,
        summary: String?,
        imageUrl: String
    ): NotificationCompat.BigPictureStyle {
        return NotificationCompat.BigPictureStyle()
            .setBigContentTitle(title).bigPicture(loadBitmap(imageUrl))
    }

    fun createBigPictureStyle(
        title: String?,
        summary: String?,
        imageUrl: String
    ): Notification.BigPictureStyle {
        // The summary appears below the picture in the expanded view, and the picture is loaded
        // synchronously by loadBitmap.
        return Notification.BigPictureStyle()
            .setBigContentTitle(title).setSummaryText(summary).bigPicture(
            loadBitmap(imageUrl)
        )
    }

    /**
     * Compat counterpart of createBigTextStyle, used on versions before O.
     */
    fun createCompatBigTextStyle(title: String?, summary: String?, text: String?): NotificationCompat.BigTextStyle {
        return NotificationCompat.BigTextStyle().setBigContentTitle(title).setSummaryText(summary).bigText(text)
    }

    /**
     * When expanded, bigText is shown as the body text and the summary appears as a secondary
     * line.
     */
    fun createBigTextStyle(title: String?, summary: String?, text: String?): Notification.BigTextStyle {
        return Notification.BigTextStyle()
            .setBigContentTitle(title)
            .setSummaryText(summary)
            .bigText(text)
    }

    /**
     * Builds then posts. Reusing an id replaces the notification already shown under that id.
     */
    fun notifyBuilder(id: Int, notification: Notification.Builder) {
        getNotificationManager()!!.notify(id, notification.build())
    }

    /**
     * Posts an already built notification under id, replacing any earlier one with the same id.
     */
    fun postNotification(id: Int, notification: Notification?) {
        getNotificationManager()!!.notify(id, notification)
    }

    /**
     * Callers pass their own detail first, so it lands here as title. createIntent then stores it
     * under "title", and the caller's message becomes the "message" extra.
     */
    fun createContentIntent(title: String?, message: String?, id: Int, activityClass: Class<*>?): PendingIntent? {
        val intent = createIntent(context, id, title, message, activityClass)
        // addParentStack adds the parent activities declared for activityClass in the manifest, so
        // Back from the opened screen goes to its parent instead of leaving the app.
        val stackBuilder = TaskStackBuilder.create(context)
        // A null activityClass throws here. Every caller wraps building and posting in a catch-all,
        // so in that case nothing is posted and only a stack trace is printed.
        stackBuilder.addParentStack(activityClass!!)
        // The target intent is added last, so it sits on top of its parent activities and is the
        // screen that opens.
        stackBuilder.addNextIntent(intent)
        // The request code is the current time in milliseconds truncated to Int. Calls made in
        // different milliseconds therefore get separate PendingIntents, and one notification's
        // extras do not replace another's. From S on, every PendingIntent must declare its
        // mutability, so FLAG_IMMUTABLE is used there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            stackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_IMMUTABLE)
        } else {
            stackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    /**
     * Unlike createContentIntent, no parent stack is added. The system picks whichever app handles
     * ACTION_VIEW for the URI in url.
     */
    fun createUrlPendingIntent(url: String?): PendingIntent? {
        // The request code and flags below follow the same rules as in createContentIntent.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addNextIntent(intent)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            stackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_IMMUTABLE)
        } else {
            stackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    fun createIntent(
        context: Context?,
        id: Int,
        title: String?,
        message: String?,
        activityClass: Class<*>?
    ): Intent {
        val intent = Intent(context, activityClass)
        // CLEAR_TOP means that if activityClass is already in the task, the activities above it
        // are closed and that instance receives the intent.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("message", message)
        intent.putExtra("title", title)
        // The notification id is passed under the key "idd", and "Noti_add" is always the constant
        // 1. The receiving activity must read these exact keys.
        intent.putExtra("idd", id)
        intent.putExtra("Noti_add", 1)
        return intent
    }

}
