/*
 * Fetches the server list and the chosen server's connection config, keeping the selection and the
 * last good config in an MMKV store so later calls can fall back on them. initServerList either
 * hands back the in-memory list from WireServerState or fetches a fresh one, caches it and seeds a
 * default server from its first entry. connectToServer reads that stored server id and requests
 * its config. On success it saves the config; on error or empty data, loadConnectFile serves the
 * last saved config instead. Callers share the single instance returned by obtain().
 */
package com.pelsavex.network.wire.api

import android.content.Context
import com.tencent.mmkv.MMKV
import com.pelsavex.network.wire.api.data.WireServerInfo
import com.pelsavex.network.wire.api.listener.ServerSetListener
import unnamed.errorCode
import unnamed.errorMessage
import unnamed.GeoIpCallback
import unnamed.ServerListCallback
import unnamed.WireServerState

class WireRepository {

    /**
     * Millisecond time of the last non-empty list fetch. Zero until then, so a list already
     * present in WireServerState is still refetched on this instance's first call.
     */
    private var lastFetchTime: Long = 0

    companion object {
        @Volatile
        private var INSTANCE: WireRepository? = null

        /**
         * Double-checked locking. The volatile field lets the unlocked first read see a fully
         * built instance, and the second check inside the lock stops two threads from each
         * creating one.
         */
        fun obtain(): WireRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: WireRepository().also {
                    INSTANCE = it
                }
            }
        }
    }

    suspend fun getIpInfo(context: Context, clientIP: String, callback: GeoIpCallback) {
        callback.onSuccess(WireApiCommon.getWireGeoIp(context, clientIP))
    }

    suspend fun initServerList(context: Context, callback: ServerListCallback?) {
        val recentServers = WireServerState.recentServers
        // Reuse the cached list if it was fetched less than ten minutes ago
        if (recentServers.isNotEmpty() && System.currentTimeMillis() - lastFetchTime < 600_000L) {
            callback?.onServers(recentServers)
            return
        }

        // A null or empty result leaves both lastFetchTime and the cached list unchanged and only
        // calls onComplete, so the next call goes to the network again.
        val newRecentServers = WireApiCommon.getWireServerList(context)
        if (newRecentServers.isNullOrEmpty()) {
            callback?.onComplete()
            return
        }

        lastFetchTime = System.currentTimeMillis()
        // Caches a new ArrayList copy of the fetched list.
        WireServerState.recentServers = ArrayList(newRecentServers)

        val mmkv = MMKV.mmkvWithID("wp_proxy_connection_info")
        val serverId = mmkv.getLong("key_server_nd_id", -1)
        // -1 means no server has been chosen yet. Only in that case does the first fetched server
        // become the default, so an earlier choice survives list refreshes.
        if (serverId == -1L) {
            mmkv.encode("key_server_nd_id", newRecentServers[0].id)
            mmkv.encode("key_server_nd_name", newRecentServers[0].serverNames?.en)
            mmkv.encode("key_server_nd_cty_iso", newRecentServers[0].enSimpleName)
            mmkv.encode("key_server_nd_ip", newRecentServers[0].serverIp)
        }

        callback?.onServers(newRecentServers)
    }

    fun connectToServer(context: Context, fileStatus: ServerSetListener) {
        val mmkv = MMKV.mmkvWithID("wp_proxy_connection_info")
        val id = mmkv.decodeLong("key_server_nd_id", -1L)
        // No stored id means no server was ever seeded or chosen. The failure is logged and
        // ERROR_ID is reported without any request.
        if (id == -1L) {
            WireApiCommon.logConnectStatus(context, 3, "FileErrorNode", "", "")
            fileStatus.onResult(null, null, ServerSetListener.STATUS.ERROR_ID)
            return
        }

        WireApiCommon.getWireServerInfo(
            context,
            id.toString(),
            object : WireApiCommon.ApiCallback<WireServerInfo> {
                override fun onSuccess(wireServerInfo: WireServerInfo) {
                    val mmkv = MMKV.mmkvWithID("wp_proxy_connection_info")
                    val clientInfo = wireServerInfo.clientInfo
                    val proxyType = wireServerInfo.proxyType
                    val serverId = wireServerInfo.serverId
                    // A successful response with an empty config is handled like an error and
                    // falls back to the saved config.
                    if (clientInfo.isNullOrEmpty()) {
                        loadConnectFile(
                            context,
                            id.toString(),
                            "200, but data is null",
                            fileStatus
                        )
                    } else {
                        // These keys are the ones loadConnectFile reads, so this response becomes
                        // the fallback for later failed requests.
                        mmkv.encode("key_info_server_id", serverId)
                        mmkv.encode("key_connect_file", clientInfo)
                        mmkv.encode("key_connect_proxy_type_from_server", proxyType)
                        fileStatus.onResult(proxyType, clientInfo, ServerSetListener.STATUS.SUCCESS)
                    }
                }

                override fun onError(throwable: Throwable?) {
                    // Code 40016 only changes the log text. Both branches fall back to the saved
                    // config.
                    if (throwable != null && throwable.errorCode() == 40016) {
                        loadConnectFile(
                            context,
                            id.toString(),
                            "SERVER_BUSY : ${throwable.errorMessage}",
                            fileStatus
                        )
                    } else {
                        loadConnectFile(
                            context,
                            id.toString(),
                            "code: ${throwable?.errorCode()}, msg: ${throwable?.errorMessage}",
                            fileStatus
                        )
                    }
                }

                override fun onComplete() {
                    fileStatus.onResult(null, null, ServerSetListener.STATUS.ERROR_TOKEN)
                }
            }
        )
    }

    private fun loadConnectFile(
        context: Context,
        id: String,
        logInfo: String,
        listener: ServerSetListener
    ) {
        val mmkv = MMKV.mmkvWithID("wp_proxy_connection_info")
        val content = mmkv.decodeString("key_connect_file")
        val type = mmkv.decodeInt("key_connect_proxy_type_from_server", -1)
        // The saved config is used only when both the text is non-empty and a type was stored,
        // with -1 meaning none. For example, after an earlier success saved type 1 and its text, a
        // later failure still yields (1, text, SUCCESS).
        if (content.isNullOrEmpty() || type == -1) {
            val idToLog = mmkv.decodeString("key_info_server_id") ?: ""
            WireApiCommon.logConnectStatus(context, 3, "FileError : $logInfo", id, idToLog)
            listener.onResult(null, null, ServerSetListener.STATUS.ERROR_FILE_NULL)
            return
        }
        listener.onResult(type, content, ServerSetListener.STATUS.SUCCESS)
    }
}
