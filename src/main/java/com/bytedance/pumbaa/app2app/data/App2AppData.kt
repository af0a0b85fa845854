/*
 * Builds a Gson-serializable record of one interaction between apps: starting an activity or
 * service, sending a broadcast, content resolver or provider access, binding a service, or
 * returning a result. Each companion factory fills only the fields that matter for its kind and
 * leaves the rest null, and tags the record with one of the TYPE_ constants. The intent-based
 * kinds all go through createFromIntent, which takes the DFID off the intent and unwraps chooser
 * intents. Uris, bundles, ContentValues and cursors are turned into App2AppUri and KV lists by the
 * toApp2AppUri and toKV helpers.
 */
package com.bytedance.pumbaa.app2app.data

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.bytedance.pumbaa.app2app.getDFID
import com.bytedance.pumbaa.app2app.removeDFID
import com.google.gson.annotations.SerializedName

data class App2AppData(
    @SerializedName("type")
    var type: String,
    @SerializedName("dfid")
    var dfid: String?,
    @SerializedName("intent_component")
    var intentComponent: String?,
    @SerializedName("intent_package")
    var intentPackage: String?,
    @SerializedName("intent_action")
    var intentAction: String?,
    @SerializedName("intent_categories")
    var intentCategories: MutableList<String>?,
    @SerializedName("intent_data_uri")
    var intentDataUri: App2AppUri?,
    @SerializedName("intent_type")
    var intentType: String?,
    @SerializedName("intent_extra")
    var intentExtra: List<KV>?,
    @SerializedName("is_intent_chooser")
    var isIntentChooser: Boolean?,
    @SerializedName("intent_chooser_title")
    var intentChooserTitle: String?,
    @SerializedName("content_provider_uri")
    var contentProviderUri: App2AppUri?,
    @SerializedName("content_provider_kv")
    var contentProviderKv: List<KV>?,
    @SerializedName("caller_package")
    var callerPackage: String?,
    @SerializedName("broadcast_result_extra")
    var broadCastResultExtra: List<KV>?,
    @SerializedName("aidl_descriptor")
    var aidlDescriptor: String?,
    @SerializedName("aidl_package")
    var aidlPackage: String?,
    @SerializedName("call_site")
    var callSite: String? = null
) {
    /**
     * The TYPE_ strings are the only values the factories put into type.
     */
    companion object {

        const val TYPE_START_ACTIVITY = "startActivity"

        const val TYPE_CONTENT_RESOLVER = "contentResolver"

        const val TYPE_SERVICE_ON_BIND = "serviceOnBind"

        const val TYPE_ON_SERVICE_CONNECTED = "onServiceConnected"

        const val TYPE_ACTIVITY_SET_RESULT = "activitySetResult"

        const val TYPE_CONTENT_PROVIDER = "contentProvider"

        const val TYPE_START_SERVICE = "startService"

        const val TYPE_SEND_BROAD_CAST = "sendBroadcast"

        const val TYPE_BROADCAST_SET_RESULT = "broadcastSetResult"

        fun createFromStartActivity(intent: Intent): App2AppData {
            return createFromIntent(intent, TYPE_START_ACTIVITY)
        }

        fun createFromStartService(intent: Intent): App2AppData {
            return createFromIntent(intent, TYPE_START_SERVICE)
        }

        /**
         * The record is tagged TYPE_SEND_BROAD_CAST even though the factory name mentions a
         * service.
         */
        fun createSendBroadCastService(intent: Intent): App2AppData {
            return createFromIntent(intent, TYPE_SEND_BROAD_CAST)
        }

        /**
         * The uri goes to contentProviderUri and the values go to contentProviderKv; every intent,
         * caller and AIDL field stays null.
         */
        fun createFromContentResolver(uri: Uri, contentValues: ContentValues): App2AppData {
            return App2AppData(
                TYPE_CONTENT_RESOLVER,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                uri.toApp2AppUri(),
                contentValues.toKV(),
                null,
                null,
                null,
                null,
                null
            )
        }

        /**
         * The bundle may be null and is passed straight to toKV, so whatever toKV returns for null
         * ends up in contentProviderKv.
         */
        fun createFromContentResolver(uri: Uri, bundle: Bundle?): App2AppData {
            return App2AppData(
                TYPE_CONTENT_RESOLVER,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                uri.toApp2AppUri(),
                bundle.toKV(),
                null,
                null,
                null,
                null,
                null
            )
        }

        /**
         * Only an authority is known here, so the App2AppUri's only non-null argument is that
         * authority.
         */
        fun createFromContentResolver(authority: String, bundle: Bundle?): App2AppData {
            return App2AppData(
                TYPE_CONTENT_RESOLVER,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                App2AppUri(null, authority, null, null),
                bundle.toKV(),
                null,
                null,
                null,
                null,
                null
            )
        }

        /**
         * This records the binder descriptor together with the package of the binding caller.
         */
        fun createFromOnBind(
            aidlDescriptor: String,
            callerPackage: String?
        ): App2AppData {
            return App2AppData(
                TYPE_SERVICE_ON_BIND,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                callerPackage,
                null,
                aidlDescriptor,
                null,
                null
            )
        }

        /**
         * Unlike createFromOnBind, the package goes into aidlPackage and callerPackage stays null.
         */
        fun createFromOnServiceConnected(
            aidlDescriptor: String,
            aidlPackage: String?
        ): App2AppData {
            return App2AppData(
                TYPE_ON_SERVICE_CONNECTED,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                aidlDescriptor,
                aidlPackage,
                null
            )
        }

        /**
         * The cursor may be null and is converted by toKV into contentProviderKv; callerPackage is
         * kept alongside the uri.
         */
        fun createFromContentProvider(uri: Uri, cursor: Cursor?, callerPackage: String?): App2AppData {
            return App2AppData(TYPE_CONTENT_PROVIDER,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                uri.toApp2AppUri(),
                cursor.toKV(),
                callerPackage,
                null,
                null,
                null,
                null
            )
        }

        /**
         * Unlike the resolver variant, the authority here may be null, and so may the bundle.
         */
        fun createFromContentProvider(
            authority: String?,
            bundle: Bundle?,
            callerPackage: String?
        ): App2AppData {
            return App2AppData(
                TYPE_CONTENT_PROVIDER,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                App2AppUri(null, authority, null, null),
                bundle.toKV(),
                callerPackage,
                null,
                null,
                null,
                null
            )
        }

        /**
         * createFromIntent always leaves callerPackage null, so it is set afterwards on the
         * returned record.
         */
        fun createFromActivitySetResult(intent: Intent, callerPackage: String?): App2AppData {
            val app2AppData = createFromIntent(intent, TYPE_ACTIVITY_SET_RESULT)
            app2AppData.callerPackage = callerPackage
            return app2AppData
        }

        /**
         * The result extras go into broadCastResultExtra rather than intentExtra, so they are kept
         * apart from the extras of a sent intent.
         */
        fun createFromBroadcastSetResult(extras: Bundle, callerPackage: String?): App2AppData {
            return App2AppData(
                TYPE_BROADCAST_SET_RESULT,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                callerPackage,
                extras.toKV(),
                null,
                null,
                null
            )
        }


        private fun createFromIntent(intent: Intent, type: String): App2AppData {
            // The DFID is read before removeDFID is called, because swapping these two calls would
            // lose the value. removeDFID acts on the caller's own intent object, not on a copy.
            val dfid = intent.getDFID()
            intent.removeDFID()

            // is chooser情况的处理
            var title: String? = null
            var realIntent: Intent? = intent
            var isChooser = false
            // A chooser intent wraps the real one in EXTRA_INTENT. Its title is kept only when it
            // is a String, so a CharSequence title of any other class becomes null because of the
            // as? cast.
            if (intent.action == Intent.ACTION_CHOOSER) {
                isChooser = true
                title = intent.extras?.get(Intent.EXTRA_TITLE) as? String
                // This is null when the chooser has no EXTRA_INTENT or no extras at all, and that
                // case is handled just below.
                realIntent = intent.extras?.getParcelable<Intent>(Intent.EXTRA_INTENT) as? Intent
            }

            // The incoming intent is non-null, so this branch runs only for a chooser without an
            // inner intent. The record then keeps just the DFID, the chooser flag and the title.
            if (realIntent == null) {
                return App2AppData(
                    type = type,
                    dfid = dfid,
                    intentComponent = null,
                    intentPackage = null,
                    intentAction = null,
                    intentCategories = null,
                    intentDataUri = null,
                    intentType = null,
                    intentExtra = null,
                    isIntentChooser = isChooser,
                    intentChooserTitle = title,
                    contentProviderUri = null,
                    contentProviderKv = null,
                    callerPackage = null,
                    broadCastResultExtra = null,
                    aidlDescriptor = null,
                    aidlPackage = null
                )
            } else {
                // All of these fields come from the inner intent when there is a chooser, while
                // the DFID always comes from the outer one.
                val intentComponent = realIntent.component?.className
                // An explicit setPackage value wins. Otherwise the component's package is used, so
                // a component com.a/com.a.Main with no package set gives intentPackage "com.a" and
                // intentComponent "com.a.Main".
                val intentPackage = realIntent.getPackage() ?: realIntent.component?.packageName
                val intentAction = realIntent.action
                // The categories are copied into a mutable list, and the value stays null when the
                // intent has no categories.
                val intentCategories = realIntent.categories?.toMutableList()
                val intentDataUri = realIntent.data?.toApp2AppUri()
                val intentType = realIntent.type
                // The extras are converted only when the intent has a bundle; otherwise
                // intentExtra is null. For a chooser these are the inner intent's extras, not
                // EXTRA_TITLE or EXTRA_INTENT.
                val intentExtra = realIntent.extras?.toKV()

                return App2AppData(
                    type = type,
                    dfid = dfid,
                    intentComponent = intentComponent,
                    intentPackage = intentPackage,
                    intentAction = intentAction,
                    intentCategories = intentCategories,
                    intentDataUri = intentDataUri,
                    intentType = intentType,
                    intentExtra = intentExtra,
                    isIntentChooser = isChooser,
                    intentChooserTitle = title,
                    contentProviderUri = null,
                    contentProviderKv = null,
                    callerPackage = null,
                    broadCastResultExtra = null,
                    aidlDescriptor = null,
                    aidlPackage = null
                )
            }
        }
    }
}
