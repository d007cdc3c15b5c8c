/*
 * Connects Dart-side calls to a native BuglyApi implementation over Flutter message channels.
 * setUp registers one BasicMessageChannel per operation, named
 * "dev.flutter.pigeon.FlutterBuglyApi." plus the operation, and all of them share one codec. Each
 * incoming message is a list of positional arguments. The handler casts those arguments, calls the
 * matching interface method, and replies with a one-element list holding null on success, or with
 * the list from errorReply on failure. Passing null instead of an implementation removes every
 * handler, so the same function serves both to attach and to detach.
 */
package bugly.flutter

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec

/**
 * These are the operations the Dart side can invoke. Every method returns Unit, so the caller
 * learns of success only through the null-valued reply that setUp builds after the call returns.
 */
interface BuglyApi {
    fun initCrashReport(appID: String, debugModel: Boolean)
    /**
     * This is declared as Long because the channel may deliver either an Int or a Long, and setUp
     * widens both to Long before calling.
     */
    fun setUserSceneTag(sceneTag: Long)
    fun postException(message: String, detail: String)
    /**
     * The level arrives over the channel as an integer and is turned into a LogLevel by
     * LogLevel.fromRaw before this method is called.
     */
    fun printBuglyLog(level: LogLevel, tag: String, message: String)
    fun testCrash()
    fun testNativeCrash()
    fun testANRCrash()
    fun setDeviceId(deviceId: String)
    fun setDeviceModel(deviceModel: String)
    fun setAppChannel(appChannel: String)
    /**
     * The companion holds the shared codec and the registration function, so callers use
     * BuglyApi.setUp without needing an instance.
     */
    companion object {
        /** The codec used by BuglyApi. */
        val codec: MessageCodec<Any?> by lazy {
            // Built on first access and then reused by every channel below. StandardMessageCodec
            // carries the lists, strings, booleans and integers these handlers read.
            StandardMessageCodec()
        }
        /**Sets up an instance of `BuglyApi` to handle messages through the `binaryMessenger`. */
        @Suppress("UNCHECKED_CAST")
        fun setUp(binaryMessenger: BinaryMessenger, api: BuglyApi?) {
            // This first channel is declared directly in setUp, and each later one sits in its own
            // run block, so the name channel can be reused without clashing.
            val channel =
                    BasicMessageChannel<Any?>(
                            binaryMessenger,
                            "dev.flutter.pigeon.FlutterBuglyApi.initCrashReport",
                            codec
                    )
            // A non-null api installs a handler. A null api takes the else branch, which
            // unregisters the channel name.
            if (api != null) {
                channel.setMessageHandler { message, reply ->
                    val wrapped: List<Any?> =
                            try {
                                // A payload that is not a list, is too short, or holds a wrong
                                // type throws here. The catch below turns that into an error
                                // reply, so the method is never called with partial arguments.
                                val args = message as List<Any?>
                                val appIDArg = args[0] as String
                                // The argument order must match the order the Dart side sends:
                                // index 0 is the app ID and index 1 is the debug flag.
                                val debugModelArg = args[1] as Boolean
                                api.initCrashReport(appID = appIDArg, debugModel = debugModelArg)
                                // A single null element is the success result for a method that
                                // returns nothing.
                                listOf<Any?>(null)
                            } catch (exception: Throwable) {
                                // Any Throwable, including a failure from api.initCrashReport
                                // itself, becomes the three-item error list instead of leaving the
                                // message without an answer.
                                errorReply(exception)
                            }
                    // Each handler calls reply.reply exactly once, whether the call succeeded or
                    // failed.
                    reply.reply(wrapped)
                }
            } else {
                // Clearing the handler detaches the previous api from this name, so no further
                // messages reach it.
                channel.setMessageHandler(null)
            }
            // The run block limits this channel variable to the block, so each operation's setup
            // is self-contained.
            run {
                // The channel name ends in "setDeviceID" with a capital ID, even though the method
                // is setDeviceId. The Dart side must use that exact spelling.
                val channel =
                        BasicMessageChannel<Any?>(
                                binaryMessenger,
                                "dev.flutter.pigeon.FlutterBuglyApi.setDeviceID",
                                codec
                        )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val wrapped: List<Any?> =
                                try {
                                    val args = message as List<Any?>
                                    val deviceIdArg = args[0] as String
                                    api.setDeviceId(deviceId = deviceIdArg)
                                    listOf<Any?>(null)
                                } catch (exception: Throwable) {
                                    errorReply(exception)
                                }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel =
                        BasicMessageChannel<Any?>(
                                binaryMessenger,
                                "dev.flutter.pigeon.FlutterBuglyApi.setDeviceModel",
                                codec
                        )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val wrapped: List<Any?> =
                                try {
                                    val args = message as List<Any?>
                                    // This is a single positional argument, so only index 0 is
                                    // read.
                                    val deviceModelArg = args[0] as String
                                    api.setDeviceModel(deviceModel = deviceModelArg)
                                    listOf<Any?>(null)
                                } catch (exception: Throwable) {
                                    errorReply(exception)
                                }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel =
                        BasicMessageChannel<Any?>(
                                binaryMessenger,
                                "dev.flutter.pigeon.FlutterBuglyApi.setAppChannel",
                                codec
                        )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val wrapped: List<Any?> =
                                try {
                                    val args = message as List<Any?>
                                    // The app channel string is passed through unchanged to the
                                    // implementation.
                                    val appChannelArg = args[0] as String
                                    api.setAppChannel(appChannel = appChannelArg)
                                    listOf<Any?>(null)
                                } catch (exception: Throwable) {
                                    errorReply(exception)
                                }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel =
                        BasicMessageChannel<Any?>(
                                binaryMessenger,
                                "dev.flutter.pigeon.FlutterBuglyApi.setUserSceneTag",
                                codec
                        )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val wrapped: List<Any?> =
                                try {
                                    val args = message as List<Any?>
                                    // StandardMessageCodec decodes integers that fit in 32 bits as
                                    // Int and larger ones as Long, so both cases are accepted. For
                                    // example, 7 arrives as Int and becomes 7L, while 5000000000
                                    // already arrives as Long. Any other type fails the Long cast
                                    // and produces an error reply.
                                    val sceneTagArg = args[0].let { if (it is Int) it.toLong() else it as Long }
                                    api.setUserSceneTag(sceneTag = sceneTagArg)
                                    listOf<Any?>(null)
                                } catch (exception: Throwable) {
                                    errorReply(exception)
                                }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel =
                        BasicMessageChannel<Any?>(
                                binaryMessenger,
                                "dev.flutter.pigeon.FlutterBuglyApi.postException",
                                codec
                        )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val wrapped: List<Any?> =
                                try {
                                    val args = message as List<Any?>
                                    // Index 0 is the message and index 1 is the detail, in that
                                    // order.
                                    val messageArg = args[0] as String
                                    val detailArg = args[1] as String
                                    api.postException(message = messageArg, detail = detailArg)
                                    listOf<Any?>(null)
                                } catch (exception: Throwable) {
                                    errorReply(exception)
                                }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel =
                        BasicMessageChannel<Any?>(
                                binaryMessenger,
                                "dev.flutter.pigeon.FlutterBuglyApi.printBuglyLog",
                                codec
                        )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val wrapped: List<Any?> =
                                try {
                                    val args = message as List<Any?>
                                    // The level travels as its raw integer. A value outside 0 to 4
                                    // makes fromRaw return null, and the !! then throws. For
                                    // example, a raw value of 5 yields an error reply, and
                                    // printBuglyLog is not called.
                                    val levelArg = LogLevel.fromRaw(args[0] as Int)!!
                                    val tagArg = args[1] as String
                                    val messageArg = args[2] as String
                                    api.printBuglyLog(level = levelArg, tag = tagArg, message = messageArg)
                                    listOf<Any?>(null)
                                } catch (exception: Throwable) {
                                    errorReply(exception)
                                }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel =
                        BasicMessageChannel<Any?>(
                                binaryMessenger,
                                "dev.flutter.pigeon.FlutterBuglyApi.testCrash",
                                codec
                        )
                if (api != null) {
                    // The message is ignored because this operation takes no arguments, and the
                    // reply is still the usual single-null list.
                    channel.setMessageHandler { _, reply ->
                        val wrapped: List<Any?> =
                                try {
                                    api.testCrash()
                                    listOf<Any?>(null)
                                } catch (exception: Error) {
                                    errorReply(exception)
                                }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel =
                        BasicMessageChannel<Any?>(
                                binaryMessenger,
                                "dev.flutter.pigeon.FlutterBuglyApi.testNativeCrash",
                                codec
                        )
                if (api != null) {
                    channel.setMessageHandler { _, reply ->
                        val wrapped: List<Any?> =
                                try {
                                    // There are no arguments to decode, so the handler only
                                    // invokes the implementation and replies.
                                    api.testNativeCrash()
                                    listOf<Any?>(null)
                                } catch (exception: Error) {
                                    errorReply(exception)
                                }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel =
                        BasicMessageChannel<Any?>(
                                binaryMessenger,
                                "dev.flutter.pigeon.FlutterBuglyApi.testANRCrash",
                                codec
                        )
                if (api != null) {
                    channel.setMessageHandler { _, reply ->
                        val wrapped: List<Any?> =
                                try {
                                    // This follows the same shape as the other argument-free test
                                    // operations above.
                                    api.testANRCrash()
                                    listOf<Any?>(null)
                                } catch (exception: Error) {
                                    errorReply(exception)
                                }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
        }
    }
}
