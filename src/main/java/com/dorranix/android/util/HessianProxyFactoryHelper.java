/*
 * Extends the Hessian proxy factory so that every remote call made through its proxies carries the
 * token and mac given at construction, plus a fixed platform header. create builds a HessianProxy
 * whose request-header hook adds these values. It then wraps that proxy in a dynamic proxy
 * implementing the requested interface.
 */
package com.dorranix.android.util;

import com.caucho.hessian.client.HessianProxy;
import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.io.HessianRemoteObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HessianProxyFactoryHelper extends HessianProxyFactory {

	private String token;
	private String mac;
	
	public HessianProxyFactoryHelper(String token, String mac){
		this.token = token;
		this.mac = mac;
	}
    @Override
    public Object create(final Class api, String urlName, ClassLoader loader)
            throws MalformedURLException {
        if (api == null)
            throw new NullPointerException(
                    "api must not be null for HessianProxyFactory.create()");
        
        // A malformed urlName throws MalformedURLException here, before any proxy is built.
        URL url = new URL(urlName);

        InvocationHandler handler = new HessianProxy(url, this) {
            @Override
            protected void addRequestHeaders(URLConnection conn) {
            	// token is optional and its header is skipped when it is null, while mac is always
            	// sent.
            	if (HessianProxyFactoryHelper.this.token != null) {
            		conn.addRequestProperty("DORRANIX_2", HessianProxyFactoryHelper.this.token);
            	}
            	conn.addRequestProperty("DORRANIX_3", HessianProxyFactoryHelper.this.mac);
            	conn.addRequestProperty("DORRANIX_4", "android");
            	
            	//考虑wap
                if(HttpManager.isCMWAP){
                	conn.addRequestProperty("X-Online-Host", "api.coupon-app.example:7070");
                }
            }
        };
        // HessianRemoteObject is added next to api, so the proxy implements both interfaces.
        return Proxy.newProxyInstance(loader, new Class[] {api,HessianRemoteObject.class}, handler);
    }

}
