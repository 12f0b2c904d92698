// Part of the stand-in server (see StubServer): crash reports.
package stubserver;

class CrashRoutes {
    static void register(final StubServer s) {
    }
}
