// Stand-in for an obfuscated name of the image loader library that com.renbevia.app.AppContext configures
// (no registry serves it under these names): written from that caller only, holding what it is given.
// The disk cache's file-name generator.
package com.b.a.a.a.b;

public class c {
}
