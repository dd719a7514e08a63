// Stand-in for an obfuscated name of the image loader library that com.renbevia.app.AppContext configures
// (no registry serves it under these names): written from that caller only, holding what it is given.
// The loader: one instance, a(h) takes the configuration.
package com.b.a.b;

public class g {
	private static final g instance = new g();
	private h config;

	public static g a() {
		return instance;
	}

	public synchronized void a(h config) {
		this.config = config;
	}
}
