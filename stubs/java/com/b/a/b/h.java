// Stand-in for an obfuscated name of the image loader library that com.renbevia.app.AppContext configures
// (no registry serves it under these names): written from that caller only, holding what it is given.
// The configuration.
package com.b.a.b;

import android.content.Context;

public class h {
	Context context;
	f options;
	int threadPriority;
	boolean oneSizeInMemory;
	com.b.a.a.b.a.c memoryCache;
	int memoryCacheSize;
	int diskCacheSize;
	int diskCacheFiles;
	com.b.a.a.a.b.c fileNames;
}
