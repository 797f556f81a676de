package com.talbebex.services;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Test shadow of VpnService.Builder, for tests that run DnsService: the real builder calls
 * Android's InetAddress.parseNumericAddress, which the JVM lacks. It keeps the DNS server asked for
 * and, like a device, establishes an interface (a temporary file) only with VPN consent.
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
    protected ParcelFileDescriptor establish() throws IOException {
        dnsServer = dns;
        return VpnService.prepare(RuntimeEnvironment.getApplication()) != null ? null
                : ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
