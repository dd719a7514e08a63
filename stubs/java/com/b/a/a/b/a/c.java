// Stand-in for an obfuscated name of the image loader library that com.renbevia.app.AppContext configures
// (no registry serves it under these names): written from that caller only, holding what it is given.
// A memory cache of a given size in bytes.
package com.b.a.a.b.a;

public class c {
	final int size;

	public c(int size) {
		this.size = size;
	}
}
