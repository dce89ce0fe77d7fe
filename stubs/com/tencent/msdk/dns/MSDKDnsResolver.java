// Stand-in for com.tencent.msdk.dns.MSDKDnsResolver of the HTTP DNS SDK, which no registry
// serves. The SDK asks an HTTP DNS server for a host's addresses; this one asks the system
// resolver (InetAddress) instead.
package com.tencent.msdk.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class MSDKDnsResolver {
    private static MSDKDnsResolver instance;

    public static synchronized MSDKDnsResolver getInstance() {
        if (instance == null) {
            instance = new MSDKDnsResolver();
        }
        return instance;
    }

    /**
     * The host's addresses joined by ";", in the resolver's order ("first;second");
     * "" when the host cannot be resolved. Blocks while it resolves.
     */
    public String getAddrByName(String host) {
        try {
            StringBuilder ips = new StringBuilder();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (ips.length() > 0) {
                    ips.append(';');
                }
                ips.append(address.getHostAddress());
            }
            return ips.toString();
        } catch (UnknownHostException | SecurityException e) {
            Logger.i("resolving " + host + " failed: " + e);
            return "";
        }
    }
}
