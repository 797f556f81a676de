package com.talbebex.services;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Test shadow of VpnService.Builder, for tests that run DnsService: the real builder calls
 * Android's InetAddress.parseNumericAddress, which the JVM lacks. It keeps the DNS server asked for
 * and, like a device without VPN consent, establishes no interface.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /** The DNS server of the last interface DnsService asked for. */
    public static String dnsServer;

    @RealObject
    private VpnService.Builder builder;
    private String dns;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dns = address;
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        dnsServer = dns;
        return null;
    }
}
