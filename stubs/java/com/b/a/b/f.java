// Stand-in for an obfuscated name of the image loader library that com.renbevia.app.AppContext configures
// (no registry serves it under these names): written from that caller only, holding what it is given.
// Display options: set in memory, on disk; a() gives the options.
package com.b.a.b;

public class f {
	boolean memory;
	boolean disk;

	public f a(boolean memory) {
		this.memory = memory;
		return this;
	}

	public f b(boolean disk) {
		this.disk = disk;
		return this;
	}

	public f a() {
		f built = new f();
		built.memory = memory;
		built.disk = disk;
		return built;
	}
}
