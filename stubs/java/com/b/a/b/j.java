// Stand-in for an obfuscated name of the image loader library that com.renbevia.app.AppContext configures
// (no registry serves it under these names): written from that caller only, holding what it is given.
// Configuration builder: b() gives the configuration.
package com.b.a.b;

import android.content.Context;

public class j {
	final h config = new h();

	public j(Context context) {
		config.context = context.getApplicationContext();
	}

	public j a(f options) {
		config.options = options;
		return this;
	}

	public j a(int threadPriority) {
		config.threadPriority = threadPriority;
		return this;
	}

	public j a() {
		config.oneSizeInMemory = true;
		return this;
	}

	public j a(com.b.a.a.b.a.c memoryCache) {
		config.memoryCache = memoryCache;
		return this;
	}

	public j b(int memoryCacheSize) {
		config.memoryCacheSize = memoryCacheSize;
		return this;
	}

	public j c(int diskCacheSize) {
		config.diskCacheSize = diskCacheSize;
		return this;
	}

	public j d(int diskCacheFiles) {
		config.diskCacheFiles = diskCacheFiles;
		return this;
	}

	public j a(com.b.a.a.a.b.c fileNames) {
		config.fileNames = fileNames;
		return this;
	}

	public h b() {
		return config;
	}
}
