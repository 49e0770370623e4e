package com.qihoo.jiagu.network.ip;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.hc.client5.http.DnsResolver;
import org.apache.hc.client5.http.SystemDefaultDnsResolver;

/**
 * 域名解析：用系统解析，解析失败时用该域名上次解析成功的地址
 */
public class IpChecker {
    private static final IpChecker INSTANCE = new IpChecker();

    private final Map<String, InetAddress[]> lastGood = new ConcurrentHashMap<>();

    private final DnsResolver dnsResolver = new DnsResolver() {
        @Override
        public InetAddress[] resolve(String host) throws UnknownHostException {
            try {
                InetAddress[] addresses = SystemDefaultDnsResolver.INSTANCE.resolve(host);
                lastGood.put(host, addresses);
                return addresses;
            } catch (UnknownHostException e) {
                InetAddress[] cached = lastGood.get(host);
                if (cached == null) {
                    throw e;
                }
                return cached;
            }
        }

        @Override
        public String resolveCanonicalHostname(String host) throws UnknownHostException {
            return SystemDefaultDnsResolver.INSTANCE.resolveCanonicalHostname(host);
        }
    };

    private IpChecker() {
    }

    public static IpChecker getInstance() {
        return INSTANCE;
    }

    public DnsResolver getDnsResolver() {
        return dnsResolver;
    }
}
