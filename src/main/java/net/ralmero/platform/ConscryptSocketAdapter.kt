/*
 * Adapts Conscrypt SSL sockets: during TLS setup it enables session tickets and sets the ALPN
 * protocol list, and afterwards it reads back the negotiated application protocol. Each socket
 * operation first checks Conscrypt.isConscrypt, so other sockets are left untouched and yield
 * null. The companion factory lets DelegatingSocketAdapter create this adapter only once a
 * Conscrypt socket is seen on a supported platform.
 */
package net.ralmero.platform

import javax.net.ssl.SSLSocket

import net.ralmero.Platform
import net.ralmero.Protocol

import org.conscrypt.Conscrypt

internal class ConscryptSocketAdapter : SocketAdapter {

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return Conscrypt.isConscrypt(sslSocket)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return if (matchesSocket(sslSocket)) {
            Conscrypt.getApplicationProtocol(sslSocket)
        } else {
            null
        }
    }

    override fun configureTls(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        if (matchesSocket(sslSocket)) {
            Conscrypt.setUseSessionTickets(sslSocket, true)
            // Protocol values become their names, which Conscrypt advertises for ALPN.
            val names: Array<String> = Protocol.toStringList(protocols).toTypedArray()
            Conscrypt.setApplicationProtocols(sslSocket, names)
        }
    }

    override val isSupported: Boolean
        get() = Platform.instance.isSupported

    companion object {
        private val factory: DelegatingSocketAdapter.SocketAdapterFactory =
            object : DelegatingSocketAdapter.SocketAdapterFactory {
                override fun matchesSocket(sslSocket: SSLSocket): Boolean {
                    // Matching also requires Platform.instance to be supported, which the
                    // adapter's own matchesSocket does not check.
                    return Platform.instance.isSupported &&
                            Conscrypt.isConscrypt(sslSocket)
                }

                override fun createSocketAdapter(sslSocket: SSLSocket): SocketAdapter {
                    return ConscryptSocketAdapter()
                }
            }

        fun getFactory(): DelegatingSocketAdapter.SocketAdapterFactory {
            return factory
        }
    }
}
