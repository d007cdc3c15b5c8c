/*
 * Implements BuglyApi by forwarding each call to CrashReport or BuglyLog, and ties channel
 * registration to the plugin's engine lifecycle. onAttachedToEngine stores the application context
 * and then registers this instance for every channel, and onDetachedFromEngine clears those
 * handlers. Calls that need a context run inside context?.let, so before attachment they do
 * nothing and still report success.
 */
package bugly.flutter

import android.content.Context
import android.util.Log
import com.tencent.bugly.crashreport.BuglyLog
import com.tencent.bugly.crashreport.CrashReport
import io.flutter.embedding.engine.plugins.FlutterPlugin

/** FlutterBuglyPlugin */
class BuglyPlugin: FlutterPlugin, BuglyApi {
    /**
     * This stays null until onAttachedToEngine assigns the application context.
     */
    private var context: Context? = null
    private val tag="FlutterBuglyPlugin"

    override fun initCrashReport(appID: String, debugModel:Boolean){
        context?.let{
            Log.d(tag, "initCrashReport: appID"+appID+" debugModel:"+debugModel)
            // Initialization is skipped once CrashReport already holds a context, so a repeated
            // initCrashReport call leaves the first appID and debug setting in place.
            if (CrashReport.getContext() == null) {
                CrashReport.initCrashReport(it, appID, debugModel)
            }
        }
    }

    override fun setUserSceneTag(sceneTag: Long) {
        context?.let {
            Log.d(tag, "setUserSceneTag:"+sceneTag+" ")
            CrashReport.setUserSceneTag(it, sceneTag.toInt())
        }
    }

    override fun postException(message: String, detail: String) {
        // The message and detail are forwarded under the fixed label "Flutter Exception" without
        // needing the stored context.
        CrashReport.postException(8, "Flutter Exception", message, detail, null)
    }

    override fun printBuglyLog(level: LogLevel, tag: String, message: String) {
        // This when covers all five LogLevel constants, so adding a constant to LogLevel requires
        // a new branch here.
        when (level) {
            LogLevel.ERROR -> { BuglyLog.e(tag, message) }
            LogLevel.WARN -> {BuglyLog.w(tag, message)}
            LogLevel.DEBUG -> { BuglyLog.d(tag, message) }
            LogLevel.VERBOSE -> {BuglyLog.v(tag, message)}
            LogLevel.INFO -> {BuglyLog.i(tag, message)}
        }
    }

    override fun testCrash() {
        context?.let {
            Log.d(tag, "testCrash: ")
            CrashReport.testJavaCrash();
        }
    }

    override fun testNativeCrash() {
        Log.d(tag, "testNativeCrash:")
        CrashReport.testNativeCrash()
    }

    override fun testANRCrash() {
        Log.d(tag, "testANRCrash:")
        CrashReport.testANRCrash()
    }

    override fun setDeviceId(deviceId: String) {
        context?.let {
            Log.d(tag, "setDeviceID: "+deviceId+" ")
            CrashReport.setDeviceId(it, deviceId)
        }
    }

    override fun setDeviceModel(deviceModel: String) {
        context?.let {
            Log.d(tag, "setDeviceModel:"+deviceModel+" ")
            CrashReport.setDeviceModel(it, deviceModel)
        }
    }

    override fun setAppChannel(appChannel: String) {
        context?.let {
            Log.d(tag, "setAppChannel: "+appChannel+" ")
            CrashReport.setAppChannel(it, appChannel)
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The context is assigned before setUp, so a message handled after registration already
        // finds it set.
        context = flutterPluginBinding.applicationContext
        BuglyApi.setUp(flutterPluginBinding.binaryMessenger,this)
        Log.d(tag, "onAttachedToEngine: ")
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d(tag, "onDetachedFromEngine: ")
        // Passing null unregisters every channel that setUp created.
        BuglyApi.setUp(binding.binaryMessenger,null)
    }

}
