/*
 * Hands SocketAdapter calls to an adapter that the factory creates lazily from the first socket it
 * accepts. Until then, configureTls does nothing and getSelectedProtocol returns null.
 */
package net.ralmero.platform

import javax.net.ssl.SSLSocket

import net.ralmero.Protocol

internal class DelegatingSocketAdapter(
    private val socketAdapterFactory: SocketAdapterFactory
) : SocketAdapter {

    private var delegate: SocketAdapter? = null

    @Synchronized
    private fun selectDelegate(sslSocket: SSLSocket): SocketAdapter? {
        // Synchronized so that concurrent first calls create only one delegate. Once created, the
        // delegate is returned for every later socket without asking the factory again.
        if (delegate == null && socketAdapterFactory.matchesSocket(sslSocket)) {
            delegate = socketAdapterFactory.createSocketAdapter(sslSocket)
        }

        return delegate
    }

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return socketAdapterFactory.matchesSocket(sslSocket)
    }

    override fun configureTls(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        selectDelegate(sslSocket)?.configureTls(sslSocket, hostname, protocols)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return selectDelegate(sslSocket)?.getSelectedProtocol(sslSocket)
    }

    /**
     * Always true; whether a socket can be handled is decided by matchesSocket and the factory.
     */
    override val isSupported: Boolean
        get() = true

    interface SocketAdapterFactory {
        fun matchesSocket(sslSocket: SSLSocket): Boolean
        fun createSocketAdapter(sslSocket: SSLSocket): SocketAdapter
    }
}
