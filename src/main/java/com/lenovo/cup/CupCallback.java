package com.lenovo.cup;

/**
 * What CupService's native transfer calls report to: the native library (libcup) calls back into
 * it. No Java code calls its members, and the library is not part of this build, so it has none.
 */
public class CupCallback {
}
