// Stand-in for OpenVPN for Android (ics-openvpn) de.blinkt.openvpn.core.IOpenVPNServiceInternal:
// the service's control binder (in-process, no AIDL proxy).
package de.blinkt.openvpn.core

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.RemoteException

interface IOpenVPNServiceInternal : IInterface {

    @Throws(RemoteException::class)
    fun stopVPN(replaceConnection: Boolean): Boolean

    abstract class Stub : Binder(), IOpenVPNServiceInternal {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            const val DESCRIPTOR = "de.blinkt.openvpn.core.IOpenVPNServiceInternal"

            /**
             * A binder from another process gives null here, whereas the AIDL-generated class
             * returns a proxy.
             */
            @JvmStatic
            fun asInterface(obj: IBinder?): IOpenVPNServiceInternal? =
                obj?.queryLocalInterface(DESCRIPTOR) as? IOpenVPNServiceInternal
        }
    }
}
